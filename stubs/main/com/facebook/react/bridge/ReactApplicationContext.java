/*
 * Stand-in for React Native's ReactApplicationContext. React Native, the host of the native
 * modules, can't run here: this Context wraps the one the host gives, hands the host's resume,
 * pause and destroy to every lifecycle listener, and hands emitted events to the JS side the host
 * attached.
 */
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactApplicationContext extends ContextWrapper {
    private final List<LifecycleEventListener> lifecycleEventListeners = new CopyOnWriteArrayList<>();
    private DeviceEventManagerModule.RCTDeviceEventEmitter jsSide = null;

    public ReactApplicationContext(Context base) {
        super(base);
    }

    public void addLifecycleEventListener(LifecycleEventListener listener) {
        lifecycleEventListeners.add(listener);
    }

    public void onHostResume() {
        for (LifecycleEventListener listener : lifecycleEventListeners) listener.onHostResume();
    }

    public void onHostPause() {
        for (LifecycleEventListener listener : lifecycleEventListeners) listener.onHostPause();
    }

    public void onHostDestroy() {
        for (LifecycleEventListener listener : lifecycleEventListeners) listener.onHostDestroy();
    }

    /** The host attaches its JS side; events emitted from then on reach it. */
    public void attachJSSide(DeviceEventManagerModule.RCTDeviceEventEmitter jsSide) {
        this.jsSide = jsSide;
    }

    public boolean hasActiveCatalystInstance() {
        return jsSide != null;
    }

    /** The JS side as the asked module, or null while none is attached. */
    public <T> T getJSModule(Class<T> moduleInterface) {
        // With no JS side attached this gives null, while React Native's ReactContext throws
        // IllegalStateException when a JS module is asked for before its instance is set up.
        return jsSide == null ? null : moduleInterface.cast(jsSide);
    }
}
