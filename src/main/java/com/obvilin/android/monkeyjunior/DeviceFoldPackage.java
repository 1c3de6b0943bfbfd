/*
 * Registers DeviceFoldModule with the React Native host. Each createNativeModules call builds a
 * new module in an immutable single-item list, which is why AppStart copies the list before
 * appending to it.
 */
package com.obvilin.android.monkeyjunior;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Collections;
import java.util.List;

/** Hands DeviceFoldModule to the React Native host. */
public class DeviceFoldPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.singletonList(new DeviceFoldModule(reactContext));
    }
}
