/*
 * Bridges the device hinge-angle sensor to React Native JavaScript as a fold state. The
 * constructor looks up the hinge sensor once and subscribes to host lifecycle events, so the
 * sensor listener is registered on resume and removed on pause or destroy. While registered, each
 * hinge reading is classed as folded or unfolded by comparing its angle with the threshold, and an
 * event reaches JavaScript only when that state flips. A separate promise method takes a one-off
 * reading through its own short-lived listener, apart from the lifecycle registration.
 */
package com.obvilin.android.monkeyjunior;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class DeviceFoldModule extends ReactContextBaseJavaModule implements LifecycleEventListener, SensorEventListener {

    private static final String MODULE_NAME = "DeviceFold";
    private static final String FOLD_EVENT = "onFoldStatusChange";
    private static final float FOLD_THRESHOLD = 5.0f; // Ngưỡng góc gập (độ)

    private final ReactApplicationContext reactContext;
    private SensorManager sensorManager;
    private Sensor hingeSensor;
    /**
     * Last state reported to JavaScript; because it starts false, a first unfolded reading emits
     * nothing while a first folded one emits true.
     */
    private boolean isFolded = false;
    /**
     * Keeps registration idempotent: repeated resumes register only once, and a pause without a
     * prior registration unregisters nothing.
     */
    private boolean isListening = false;

    public DeviceFoldModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
        reactContext.addLifecycleEventListener(this);
        initializeSensor();
    }

    private void initializeSensor() {
        sensorManager = (SensorManager) reactContext.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            // Stays null on devices without a hinge sensor, which makes startListening do nothing
            // and getCurrentFoldStatus reject.
            hingeSensor = sensorManager.getDefaultSensor(Sensor.TYPE_HINGE_ANGLE);
        }
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    private void sendEvent(boolean foldingStatus) {
        // With no active JavaScript instance the emit is skipped, yet isFolded has already
        // changed, so that transition is not sent later.
        if (reactContext.hasActiveCatalystInstance()) {
            reactContext
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(FOLD_EVENT, foldingStatus);
        }
    }

    private void startListening() {
        if (hingeSensor != null && !isListening) {
            sensorManager.registerListener(this, hingeSensor, SensorManager.SENSOR_DELAY_NORMAL);
            isListening = true;
        }
    }

    private void stopListening() {
        if (isListening) {
            sensorManager.unregisterListener(this);
            isListening = false;
        }
    }

    @ReactMethod
    public void removeListeners(Integer count) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_HINGE_ANGLE) {
            if (event.values.length > 0) {
                float angle = event.values[0];
                // Nếu góc nhỏ hơn hoặc bằng ngưỡng, coi như đã gập
                boolean currentlyFolded = angle <= FOLD_THRESHOLD;

                // Only transitions are forwarded, so readings of 170, 172 and then 3 degrees yield
                // a single event carrying true.
                if (currentlyFolded != isFolded) {
                    isFolded = currentlyFolded;
                    sendEvent(isFolded);
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @ReactMethod
    public void getCurrentFoldStatus(Promise promise) {
        if (hingeSensor != null) {
            SensorEventListener tempListener = new SensorEventListener() {
                @Override
                public void onSensorChanged(SensorEvent event) {
                    if (event.sensor.getType() == Sensor.TYPE_HINGE_ANGLE) {
                        float angle = event.values[0];
                        promise.resolve(angle <= FOLD_THRESHOLD);
                        sensorManager.unregisterListener(this); // Hủy đăng ký ngay sau khi lấy được dữ liệu
                    }
                }

                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {
                }
            };
            // The fastest delay gets the first reading promptly, so the promise resolves soon
            // after the call.
            sensorManager.registerListener(tempListener, hingeSensor, SensorManager.SENSOR_DELAY_FASTEST);
        } else {
            promise.reject("SENSOR_ERROR", "Hinge sensor not available");
        }
    }

    @Override
    public void onHostResume() {
        startListening();
    }

    @Override
    public void onHostPause() {
        stopListening();
    }

    @Override
    public void onHostDestroy() {
        stopListening();
    }
}
