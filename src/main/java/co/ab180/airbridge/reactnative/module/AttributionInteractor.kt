/*
 * Delivers attribution maps from native code to JavaScript as "airbridge.attribution" events.
 * Native code calls onAttributionReceived. Before listen runs, that callback only stores the map,
 * and a later arrival replaces an earlier one. listen emits the stored map once, clears it, then
 * swaps in a callback that emits each further map at once.
 */
package co.ab180.airbridge.reactnative.module

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.modules.core.DeviceEventManagerModule
import java.lang.ref.WeakReference

@Suppress("unused", "FunctionName")
class AttributionInteractor(context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {
    override fun getName(): String {
        return "AttributionInteractor"
    }

    @ReactMethod
    fun addListener(eventName: String) {
        // No-op
    }

    @ReactMethod
    fun removeListeners(int: Int) {
        // No-op
    }

    @ReactMethod
    fun listen() {
        // The callback kept in the companion captures only this weak reference, so it does not
        // keep the module alive; once the module is collected, emits are silently skipped.
        val weakRef = WeakReference(this@AttributionInteractor)
        if (initialAttribution != null) {
            weakRef.get()?.reactApplicationContext?.getJSModule(
                DeviceEventManagerModule.RCTDeviceEventEmitter::class.java
            )?.emit("airbridge.attribution", initialAttribution?.toReadableMap())
            // Cleared so that a second listen call does not send the same map again.
            initialAttribution = null
        }
        onAttributionReceived = { attribution ->
            weakRef.get()?.reactApplicationContext?.getJSModule(
                DeviceEventManagerModule.RCTDeviceEventEmitter::class.java
            )?.emit("airbridge.attribution", attribution.toReadableMap())
        }
    }

    companion object {
        /**
         * The initial attribution, held until [listen] is called
         */
        private var initialAttribution: Map<String, String>? = null

        /**
         * Receives attributions; stores them until [listen] is called,
         * afterwards forwards them to JS
         *
         * @param attribution the attribution
         */
        internal var onAttributionReceived: (attribution: Map<String, String>) -> Unit = {
            initialAttribution = it
        }
    }
}
