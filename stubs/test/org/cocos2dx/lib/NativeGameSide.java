/*
 * Stand-in for the game's native code (the cocos2d-x C++ side), which implements the native
 * callbacks of EduVideoHelper and EduVideoPopup through JNI. No native library exists here: under
 * Robolectric, listed in robolectric.properties, these shadows receive those calls and record
 * them in order for a run or a test to read.
 */
package org.cocos2dx.lib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@Implements(EduVideoHelper.class)
public class NativeGameSide {
    /** Every callback the Java side made, by name, in order. */
    public static final List<String> calls = new ArrayList<>();

    @Implementation
    protected static void reloadCallback() {
        calls.add("reloadCallback");
    }

    @Implementation
    protected static void nextCallback() {
        calls.add("nextCallback");
    }

    @Implementation
    protected static void backCallback() {
        calls.add("backCallback");
    }

    @Implementation
    protected static void quitCallback() {
        calls.add("quitCallback");
    }

    @Implementation
    protected static void completeCallback() {
        calls.add("completeCallback");
    }

    @Implements(EduVideoPopup.class)
    public static class PopupSide {
        @Implementation
        protected static void videoCompletedCallback() {
            calls.add("videoCompletedCallback");
        }

        @Implementation
        protected static void removeVideoPopupCallback() {
            calls.add("removeVideoPopupCallback");
        }
    }
}
