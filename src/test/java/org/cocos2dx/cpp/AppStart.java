/*
 * Runs the app's jobs in one pass and prints a line for each. It lists one subscription in
 * PlayBillingStandIn, launches AppActivity with a deeplink, calls the billing and video statics
 * the game's native code uses and fires the alarm broadcast. Last, it builds the modules of both
 * React Native packages on one host to drive the hinge sensor and every Airbridge interactor. The
 * store is set up before the activity starts, and the activity is destroyed last, so the billing
 * connection can be seen being made and then released.
 */
package org.cocos2dx.cpp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;

import co.ab180.airbridge.Airbridge;
import co.ab180.airbridge.reactnative.AirbridgePackage;
import co.ab180.airbridge.reactnative.module.AttributionInteractor;
import co.ab180.airbridge.reactnative.module.DeeplinkInteractor;
import co.ab180.airbridge.reactnative.module.EventInteractor;
import co.ab180.airbridge.reactnative.module.FetchInteractor;
import co.ab180.airbridge.reactnative.module.PlacementInteractor;

import com.android.vending.billing.PlayBillingStandIn;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.obvilin.android.monkeyjunior.DeviceFoldModule;
import com.obvilin.android.monkeyjunior.DeviceFoldPackage;

import org.cocos2dx.gcm.EduAlarm;
import org.cocos2dx.lib.EduVideoHelper;
import org.cocos2dx.lib.EduVideoPopup;
import org.cocos2dx.lib.NativeGameSide;
import org.cocos2dx.lib.VideoScreensTest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The README's start command, not a test: launches AppActivity from the manifest under
 * Robolectric, then plays the hosts that can't run here (the game's native code, the alarm,
 * React Native) and prints what each job did. Input comes from system properties.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class AppStart {
    /**
     * Each input has a default, so a run without -D properties still goes through every job.
     */
    static String in(String key, String fallback) {
        return System.getProperty(key, fallback);
    }

    static void print(String job, Object what) {
        System.out.println(job + ": " + plain(what));
    }

    static Object plain(Object value) {
        return value instanceof ReadableMap ? ((ReadableMap) value).toHashMap() : value;
    }

    /**
     * Runs what has been posted to the main looper, so the next print sees its result.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Shows the latest dialog and plays the media player's part: its video ends. */
    static void showThenEnd(String job) {
        // dialog() idles first, so this is the dialog the latest video call posted.
        Dialog dialog = VideoScreensTest.dialog();
        print(job, "dialog showing=" + dialog.isShowing() + " video=" + VideoScreensTest.video(dialog).getVideoURIString()
                + " padding=" + VideoScreensTest.padding(VideoScreensTest.layout(dialog))
                + " close button=" + (VideoScreensTest.content(dialog).getChildCount() > 1));
        // Cleared so the callbacks printed next are only those the end of this video causes.
        NativeGameSide.calls.clear();
        VideoScreensTest.endPlayback(dialog);
        print(job + " at the end", "dialog showing=" + dialog.isShowing() + " native callbacks=" + NativeGameSide.calls);
    }

    static Callback callback(String label) {
        // A callback with no arguments prints as called; otherwise only its first argument is
        // printed.
        return args -> print(label, args.length == 0 ? "called" : plain(args[0]));
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String sku = in("sku", "monthly");
        PlayBillingStandIn store = PlayBillingStandIn.install();
        String price = in("price", "4.99");
        // Price in micros is the price times one million, rounded: 4.99 gives 4990000, the same
        // figure IABHelperTest lists.
        store.list("subs", sku, in("skuTitle", "Monthly lessons"), "Every lesson", "$" + price, "USD",
                Math.round(Double.parseDouble(price) * 1000000));
        // Background tasks run on the calling thread, so billing work is done when each call
        // returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        // The launcher intent from the manifest carries the deeplink as data, so
        // AppActivity.onCreate hands it to AirbridgeDeeplinks as an opening link would.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                .setData(Uri.parse(in("deeplink", "https://" + Airbridge.TRACKING_LINK_HOST + "/kakao?campaign=spring")));
        ActivityController<AppActivity> game = Robolectric.buildActivity(AppActivity.class, launch).setup();
        print("start", "launcher intent of the manifest started " + game.get().getLocalClassName() + " with data " + launch.getData());

        // The game's native code
        IABHelper.initBillingProcessor();
        // Lets the billing service binding finish before its connections are counted.
        idle();
        print("initBillingProcessor", "bound to the billing service: " + shadowOf(app).getBoundServiceConnections().size() + " connection");
        print("getSubscriptionToken(" + sku + ")", "\"" + IABHelper.getSubscriptionToken(sku) + "\" (the store stand-in answers unpaid)");
        print("purchase and subscription details", "not called: nothing is owned outside the tests (IABHelperTest owns some)");
        print("getSubscriptionListingDetails(" + sku + ")", Arrays.toString(IABHelper.getSubscriptionListingDetails(sku)));

        // createNewFile keeps an existing file, so a real video given with -Dvideo is left as it
        // is.
        File video = new File(in("video", new File(app.getCacheDir(), "lesson.mp4").getPath()));
        video.createNewFile();
        // With loop 0, the end of the video closes the dialog and sends completeCallback, as
        // VideoScreensTest shows.
        EduVideoHelper.playVideoLesson(video.getPath(), 0, 1);
        showThenEnd("playVideoLesson(loop 0, close button 1)");
        EduVideoHelper.openVideoPhonic(video.getPath(), 0);
        showThenEnd("openVideoPhonic(loop 0)");
        EduVideoHelper.playVideoLesson(video.getPath(), 1, 1);
        idle();
        NativeGameSide.calls.clear();
        // Here VideoPause is what closes the lesson, and it sends no native callback.
        EduVideoHelper.VideoPause();
        print("VideoPause", "dialog showing=" + ShadowDialog.getLatestDialog().isShowing() + " native callbacks=" + NativeGameSide.calls);
        // The scene width and y are in scene units. With the defaults on this 1920 px wide screen
        // the tile is 1.5, so the popup's top padding is 150.
        EduVideoPopup.openVideoPopup(video.getPath(), Float.parseFloat(in("screenW", "1280")), Integer.parseInt(in("yPopup", "100")), 0);
        showThenEnd("openVideoPopup(loop 0)");

        // The alarm
        app.sendBroadcast(new Intent(app, EduAlarm.class).putExtra("title", in("title", "Lesson time"))
                .putExtra("content", in("content", "Your next lesson is ready")));
        // Lets the receiver the manifest declares run and post its notification before the
        // notification is read.
        idle();
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
        print("alarm notification 1", notification.extras.getString(Notification.EXTRA_TITLE) + " / "
                + notification.extras.getString(Notification.EXTRA_TEXT) + ", opens "
                + shadowOf(notification.contentIntent).getSavedIntent().getComponent().getShortClassName());

        // React Native
        ReactApplicationContext host = new ReactApplicationContext(app);
        // Each event a module sends to JS is printed at once, indented under the job that caused
        // it.
        host.attachJSSide((name, data) -> print("   JS event " + name, data));
        SensorManager sensors = app.getSystemService(SensorManager.class);
        Sensor hinge = ShadowSensor.newInstance(Sensor.TYPE_HINGE_ANGLE);
        // Added before the modules are built so DeviceFoldModule can find a hinge; without it,
        // getCurrentFoldStatus rejects with SENSOR_ERROR.
        shadowOf(sensors).addSensor(hinge);
        Map<Class<?>, NativeModule> modules = new LinkedHashMap<>();
        // Copied because DeviceFoldPackage returns an immutable single-item list, which addAll
        // would reject.
        List<NativeModule> created = new ArrayList<>(new DeviceFoldPackage().createNativeModules(host));
        created.addAll(new AirbridgePackage().createNativeModules(host));
        // Keyed by class so each module can be fetched and cast below; LinkedHashMap keeps
        // creation order.
        for (NativeModule module : created) modules.put(module.getClass(), module);
        print("React Native modules", created.stream().map(NativeModule::getName).toList());

        float angle = Float.parseFloat(in("hinge", "3"));
        ((DeviceFoldModule) modules.get(DeviceFoldModule.class)).getCurrentFoldStatus(new Promise() {
            public void resolve(Object value) {
                print("getCurrentFoldStatus at " + angle + " degrees", value);
            }

            public void reject(String code, String message) {
                print("getCurrentFoldStatus rejected", code + " " + message);
            }
        });
        // This reading settles the pending promise. The host is not resumed yet, so no fold event
        // is sent for it.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(hinge, new float[]{angle}).setTimestamp(1).build());
        host.onHostResume();
        System.out.println("host resumed, hinge at " + angle + " degrees:");
        // Only a reading after resume can reach JS as onFoldStatusChange, and only if it changes
        // the fold result.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(hinge, new float[]{angle}).setTimestamp(2).build());

        WritableNativeMap semantic = new WritableNativeMap();
        semantic.putString("action", in("action", "open_lesson"));
        ((EventInteractor) modules.get(EventInteractor.class)).trackEvent(in("category", "lesson"), semantic, null);
        print("trackEvent reached the SDK", Airbridge.getTrackedEvents());

        FetchInteractor fetch = (FetchInteractor) modules.get(FetchInteractor.class);
        // Each fetch also sends an airbridge.fetch event with its id, printed by the JS side
        // above.
        fetch.fetchAirbridgeGeneratedUUID("fetch-1", callback("fetchAirbridgeGeneratedUUID onSuccess"), callback("fetchAirbridgeGeneratedUUID onFailure"));
        fetch.fetchDeviceUUID("fetch-2", callback("fetchDeviceUUID onSuccess"), callback("fetchDeviceUUID onFailure"));

        PlacementInteractor placement = (PlacementInteractor) modules.get(PlacementInteractor.class);
        WritableNativeMap option = new WritableNativeMap();
        option.putString("campaign", in("campaign", "winter"));
        // A null option is left out of the generated links.
        option.putString("medium", null);
        placement.createTrackingLink(in("channel", "newsletter"), option, callback("createTrackingLink onSuccess"),
                callback("createTrackingLink onFailure"));
        // A value that is not a link goes to onFailure, and its placement event then carries
        // false.
        String link = in("link", "https://" + Airbridge.TRACKING_LINK_HOST + "/newsletter");
        placement.click("click-1", link, callback("click onSuccess"), callback("click onFailure"));
        placement.impression("impression-1", link, callback("impression onSuccess"), callback("impression onFailure"));

        // Whatever each interactor has held since the launch intent is sent to JS at listen and
        // printed under its header.
        System.out.println("AttributionInteractor.listen():");
        ((AttributionInteractor) modules.get(AttributionInteractor.class)).listen();
        System.out.println("DeeplinkInteractor.listen():");
        ((DeeplinkInteractor) modules.get(DeeplinkInteractor.class)).listen();

        // AppActivity.onDestroy has IABHelper release the billing connection, which then shows up
        // among the unbound connections.
        game.destroy();
        print("AppActivity destroyed", "billing connections released=" + shadowOf(app).getUnboundServiceConnections().size());
    }
}
