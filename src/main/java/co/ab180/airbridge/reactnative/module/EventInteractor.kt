/*
 * Forwards a JS trackEvent call straight to Airbridge.trackEvent. The optional semantic and
 * attribute maps are turned into hash maps, and a null map from JS is passed on as null.
 */
package co.ab180.airbridge.reactnative.module

import co.ab180.airbridge.Airbridge
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap

@Suppress("unused", "FunctionName")
class EventInteractor(context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {
    override fun getName(): String {
        return "EventInteractor"
    }

    @ReactMethod
    fun trackEvent(category: String, semantic: ReadableMap?, attributes: ReadableMap?) {
        Airbridge.trackEvent(category, semantic?.toHashMap(), attributes?.toHashMap())
    }
}
