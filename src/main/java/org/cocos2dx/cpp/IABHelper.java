/*
 * Wraps one BillingProcessor from the anjlab in-app billing library behind static methods so
 * native code can query purchases and subscriptions. initBillingProcessor must run first: it
 * creates the processor once, against AppActivity._ac, and registers the shared instance as its
 * billing handler. When the library reports that it has initialized, onBillingInitialized sets
 * isReadyToPurchase only if both one-time purchases and subscription updates are supported, then
 * loads owned purchases. The query methods flatten purchase or listing fields into string arrays
 * or a map, and each array entry goes through safeJNIString.
 */
package org.cocos2dx.cpp;

import android.content.Intent;
import android.util.Log;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseData;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;

import java.util.HashMap;

public class IABHelper implements BillingProcessor.IBillingHandler {

    /**
     * Created eagerly as the single instance; every static method works on its bp field.
     */
    private static final IABHelper ourInstance = new IABHelper();

    static IABHelper getInstance() {
        return ourInstance;
    }

    /**
     * Stays null until initBillingProcessor runs; the methods other than onDestroy use it without
     * a null check.
     */
    private BillingProcessor bp = null;
    /**
     * Set only in onBillingInitialized; until then getSubscriptionToken returns an empty string.
     */
    private boolean isReadyToPurchase = false;

    private IABHelper() {

    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        Log.d("IAP","Product Purchased.");
        /*
         * Called when requested purchase has been successfully completed
         *
         * @param productId Product id
         * @param details   TransactionDetails
         */
        PurchaseData purchaseData = details.purchaseInfo.purchaseData;
        // The fields follow a fixed order: order id, product id, purchase time in epoch
        // milliseconds, state, token, and yes/no for auto-renewal.
        String [] result = {purchaseData.orderId + "", purchaseData.productId, purchaseData.purchaseTime.getTime() + "",
                purchaseData.purchaseState.toString(), purchaseData.purchaseToken, purchaseData.autoRenewing ? "yes": "no"};

        for(int i = 0; i < result.length; i++){
            result[i] = safeJNIString(result[i]);
        }
    }

    @Override
    public void onPurchaseHistoryRestored() {
        /*
         * Called when purchase history was restored and the list of all owned PRODUCT ID's
         * was loaded from Google Play
         */
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        /*
         * Called when some error occurred.
        */
    }

    @Override
    public void onBillingInitialized() {
        /*
         * Called when BillingProcessor was initialized and it's ready to purchase
         */
        if(bp.isOneTimePurchaseSupported() && bp.isSubscriptionUpdateSupported()){
            // Both capabilities must be reported; otherwise the flag stays false and owned
            // purchases are not loaded.
            isReadyToPurchase = true;
            bp.loadOwnedPurchasesFromGoogle();
        }
    }

    /**
     * Forwards an activity result to the billing processor and returns its answer; bp must already
     * exist.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data){
        return bp.handleActivityResult(requestCode, resultCode, data);
    }

    public static void initBillingProcessor() {
        // The null check makes repeated calls do nothing, so only one processor is ever created
        // and initialized.
        if(getInstance().bp == null){
            // Passes the activity held in AppActivity._ac and registers the singleton as the
            // callback handler.
            getInstance().bp = BillingProcessor.newBillingProcessor(AppActivity._ac, "", getInstance());
            getInstance().bp.initialize();
        }
    }

    /**
     * Reads the token of a one-time purchase; unlike getSubscriptionToken, it makes no readiness
     * check.
     */
    public static String getPurchaseToken(String productId){
        TransactionDetails details =  getInstance().bp.getPurchaseTransactionDetails(productId);
        return details.purchaseInfo.purchaseData.purchaseToken;
    }

    public static String getSubscriptionToken(String productId){
        // Before billing has initialized, this returns an empty string without touching bp.
        if(getInstance().isReadyToPurchase == false) return "";

        String purchaseToken = "";
        // Any exception during the lookup, including one caused by a missing record, leaves the
        // token empty.
        try {
            TransactionDetails details = getInstance().bp.getSubscriptionTransactionDetails(productId);
            purchaseToken = details.purchaseInfo.purchaseData.purchaseToken;
         }catch (Exception e){
            // ignored, an empty token is returned
        }
        return purchaseToken;
    }

    /**
     * The keys are fixed names. Unlike the array getters, the values do not go through
     * safeJNIString, and autoRenewing is true/false rather than yes/no.
     */
    public static HashMap<String, String> getPurchaseTransactionDetails(String productId) {
        TransactionDetails details = getInstance().bp.getPurchaseTransactionDetails(productId);
        HashMap<String, String> ret = new HashMap<>();
        PurchaseData purchaseData = details.purchaseInfo.purchaseData;
        ret.put("orderId", purchaseData.orderId + "");
        ret.put("productId", purchaseData.productId);
        ret.put("purchaseTime", purchaseData.purchaseTime.getTime() + "");
        ret.put("purchaseState", purchaseData.purchaseState.toString());
        ret.put("purchaseToken", purchaseData.purchaseToken);
        ret.put("autoRenewing", purchaseData.autoRenewing ? "true": "false");
        return ret;
    }

    /**
     * Returns six strings in the same order that onProductPurchased uses, with null or empty
     * entries replaced.
     */
    public static String [] getSubscriptionTransactionDetails(String productId){
        TransactionDetails details = getInstance().bp.getSubscriptionTransactionDetails(productId);
        PurchaseData purchaseData = details.purchaseInfo.purchaseData;
        String [] result = { purchaseData.orderId + "", purchaseData.productId, purchaseData.purchaseTime.getTime() + "",
                purchaseData.purchaseState.toString(), purchaseData.purchaseToken, purchaseData.autoRenewing ? "yes": "no"};
        for(int i = 0; i < result.length; i++){
            result[i] = safeJNIString(result[i]);
        }
        return result;
    }

    public static String [] getSubscriptionListingDetails(String productId){
        SkuDetails skuDetails = getInstance().bp.getSubscriptionListingDetails(productId);
        // Eight entries: id, title, description, a yes/no subscription flag, currency, price
        // value, priceLong as text, and price text.
        String [] result = {skuDetails.productId, skuDetails.title, skuDetails.description,
                skuDetails.isSubscription ? "yes" : "no", skuDetails.currency, skuDetails.priceValue.toString(), skuDetails.priceLong + "", skuDetails.priceText};
        for(int i = 0; i < result.length; i++){
            result[i] = safeJNIString(result[i]);
        }
        return result;
    }

    /**
     * Releases the processor only if one was created.
     */
    public void onDestroy(){
        if(bp != null) bp.release();
    }

    // Replaces null or empty strings with "null" before handing them over to native code
    private static String safeJNIString(String s){
        // For example, null and "" both become "null", while "abc" is returned unchanged.
        String ret = s;
        if(s == null){
            ret = "null";
        }else{
            if(s.isEmpty()){
                ret = "null";
            }
        }
        return ret;
    }


}
