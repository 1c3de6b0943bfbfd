/*
 * Tests IABHelper's statics through the real activity lifecycle, with items put into
 * PlayBillingStandIn through own and list. The billing processor sees these once
 * initBillingProcessor runs and the main looper idles. The checks cover tokens, the map and string
 * arrays handed back to the game, the purchase result path through onActivityResult, and the
 * release on destroy.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.PlayBillingStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/** The game's native code calls these statics once AppActivity runs, against the Play billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class IABHelperTest {
    PlayBillingStandIn store;
    ActivityController<AppActivity> game;

    @Before
    public void startGame() throws Exception {
        // IABHelper's single instance outlives each test, so these two fields are reset. Otherwise
        // initBillingProcessor would find the previous test's setup.
        field("bp").set(IABHelper.getInstance(), null);
        field("isReadyToPurchase").set(IABHelper.getInstance(), false);
        store = PlayBillingStandIn.install();
        // Background tasks run on the calling thread, so store queries finish inside the calls.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        game = Robolectric.buildActivity(AppActivity.class).setup();
    }

    static Field field(String name) throws Exception {
        Field field = IABHelper.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    static Object processor() throws Exception {
        return field("bp").get(IABHelper.getInstance());
    }

    void initBilling() {
        IABHelper.initBillingProcessor();
        // Setup finishes only when the main looper runs; before that, tokens come back empty, as
        // the first test shows.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void initBindsOnceAndBecomesReadyWithOwnedSubscriptions() throws Exception {
        // Arguments: item type, order id, product id, purchase time, purchase state (0 reads back
        // as PurchasedSuccessfully, 1 as Canceled), token and auto-renewing, as the details checks
        // below show.
        store.own("subs", "GPA.1", "monthly", 1700000000000L, 0, "sub-token", true);
        IABHelper.initBillingProcessor();
        Object first = processor();
        // Not ready before the looper idles, so even an owned subscription gives an empty token.
        assertEquals("", IABHelper.getSubscriptionToken("monthly"));

        shadowOf(Looper.getMainLooper()).idle();
        IABHelper.initBillingProcessor();
        // A second call keeps the processor made by the first.
        assertSame(first, processor());
        assertEquals("sub-token", IABHelper.getSubscriptionToken("monthly"));
        // A product that is not owned gives an empty string, not null.
        assertEquals("", IABHelper.getSubscriptionToken("yearly"));
    }

    @Test
    public void ownedProductGivesItsTokenAndDetails() throws Exception {
        store.own("inapp", "GPA.2", "all_lessons", 1700000000000L, 0, "product-token", false);
        initBilling();
        assertEquals("product-token", IABHelper.getPurchaseToken("all_lessons"));
        Map<String, String> expected = new HashMap<>();
        expected.put("orderId", "GPA.2");
        expected.put("productId", "all_lessons");
        expected.put("purchaseTime", "1700000000000");
        expected.put("purchaseState", "PurchasedSuccessfully");
        expected.put("purchaseToken", "product-token");
        expected.put("autoRenewing", "false");
        // Every value comes back as a string: the time as its decimal digits, the state by name
        // and autoRenewing as false.
        assertEquals(expected, IABHelper.getPurchaseTransactionDetails("all_lessons"));
    }

    @Test
    public void subscriptionDetailsAreSixStringsWithEmptyOnesAsNull() throws Exception {
        store.own("subs", "", "monthly", 1700000000000L, 1, "sub-token", true);
        initBilling();
        // Six strings: order id, product, time, state, token, and yes for auto-renewing. The empty
        // order id shows as the text null.
        assertArrayEquals(new String[]{"null", "monthly", "1700000000000", "Canceled", "sub-token", "yes"},
                IABHelper.getSubscriptionTransactionDetails("monthly"));
    }

    @Test
    public void subscriptionListingIsWhatTheStoreLists() throws Exception {
        store.list("subs", "monthly", "Monthly", "All lessons for a month", "$4.99", "USD", 4990000);
        initBilling();
        // Eight strings: product id, title, description, a yes flag, currency, the price as a
        // decimal, micros and the price text.
        assertArrayEquals(new String[]{"monthly", "Monthly", "All lessons for a month", "yes", "USD", "4.99", "4990000", "$4.99"},
                IABHelper.getSubscriptionListingDetails("monthly"));
    }

    @Test
    public void purchaseResultReachesOnProductPurchasedAndDestroyReleases() throws Exception {
        initBilling();
        // own gives back the purchase data that the activity result carries.
        String data = store.own("inapp", "GPA.3", "all_lessons", 1700000000000L, 0, "bought-token", false);
        // Cleared so the first IAP log line is the one this result causes.
        ShadowLog.clear();
        // Delivered through AppActivity.onActivityResult, which passes the result on to IABHelper.
        shadowOf(game.get()).callOnActivityResult(32459, Activity.RESULT_OK,
                new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", ""));
        assertEquals("Product Purchased.", ShadowLog.getLogsForTag("IAP").get(0).msg);
        assertEquals("bought-token", IABHelper.getPurchaseToken("all_lessons"));

        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().isEmpty());
        game.destroy();
        // Nothing was unbound before destroy, so this release comes from AppActivity.onDestroy.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().isEmpty());
    }
}
