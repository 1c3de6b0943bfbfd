/*
 * Tests DeviceFoldModule against a Robolectric hinge-angle sensor. hingeAt sends a reading to
 * every registered listener, and js collects promise results, rejection codes and emitted events
 * in arrival order. The readings show the rule: 5 degrees gives true and 5.1 gives false. A
 * promise is settled by the first reading after the call, and events go out only while the host is
 * resumed, a JS side is attached and the result has changed.
 */
package com.obvilin.android.monkeyjunior;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The React Native host's part: the module comes from DeviceFoldPackage around the app, JS calls and listens. */
@RunWith(RobolectricTestRunner.class)
public class DeviceFoldModuleTest {
    final List<Object> js = new ArrayList<>();
    ReactApplicationContext host;
    SensorManager sensors;
    Sensor hinge;

    @Before
    public void createHost() {
        host = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        sensors = host.getSystemService(SensorManager.class);
        // Made but not added; each test that wants a hinge adds it, and the rejection test leaves
        // it out.
        hinge = ShadowSensor.newInstance(Sensor.TYPE_HINGE_ANGLE);
    }

    DeviceFoldModule module() {
        // A new module each call. The last test never keeps it, yet it emits, so building it is
        // enough to connect it to the host.
        return (DeviceFoldModule) new DeviceFoldPackage().createNativeModules(host).get(0);
    }

    void hingeAt(float angle) {
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(hinge, new float[]{angle}).setTimestamp(1).build());
    }

    Promise promise() {
        return new Promise() {
            public void resolve(Object value) {
                js.add(value);
            }

            // Only the code is kept, so the tests compare rejection codes, not messages.
            public void reject(String code, String message) {
                js.add(code);
            }
        };
    }

    @Test
    public void currentFoldStatusIsTheFirstHingeReading() {
        shadowOf(sensors).addSensor(hinge);
        DeviceFoldModule module = module();
        module.getCurrentFoldStatus(promise());
        hingeAt(5);
        // The promise is already settled, so 90 changes nothing.
        hingeAt(90);
        module.getCurrentFoldStatus(promise());
        hingeAt(5.1f);
        assertEquals(Arrays.asList(true, false), js);
    }

    @Test
    public void withoutHingeSensorTheStatusIsRejected() {
        module().getCurrentFoldStatus(promise());
        assertEquals(Arrays.asList("SENSOR_ERROR"), js);
    }

    @Test
    public void foldChangesAreEmittedWhileTheHostIsResumed() {
        shadowOf(sensors).addSensor(hinge);
        host.attachJSSide((name, data) -> js.add(name + "=" + data));
        DeviceFoldModule module = module();
        hingeAt(0);
        host.onHostResume();
        // Nothing is sent for 120; only a change of the result is emitted, and 2 after 3 sends
        // nothing again.
        hingeAt(120);
        hingeAt(3);
        hingeAt(2);
        hingeAt(60);
        host.onHostPause();
        // After onHostPause, readings are no longer emitted.
        hingeAt(0);
        assertEquals(Arrays.asList("onFoldStatusChange=true", "onFoldStatusChange=false"), js);
    }

    @Test
    public void withoutJsSideTheFoldEventIsDropped() {
        shadowOf(sensors).addSensor(hinge);
        module();
        host.onHostResume();
        // No JS side yet, so this change is dropped rather than queued. It still counts as the
        // current result, so 1 sends nothing and 100 sends false.
        hingeAt(0);
        host.attachJSSide((name, data) -> js.add(data));
        hingeAt(1);
        hingeAt(100);
        assertEquals(Arrays.asList(false), js);
    }
}
