/*
 * Passes deeplink URIs from native code to JavaScript as "airbridge.deeplink" events carrying the
 * URI's toString form. Until listen runs, onDeeplinkReceived only keeps the latest URI in
 * initialDeeplink. listen emits that URI once, clears it, and replaces the callback with one that
 * emits each new URI directly.
 */
package co.ab180.airbridge.reactnative.module

import android.net.Uri
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.modules.core.DeviceEventManagerModule
import java.lang.ref.WeakReference

@Suppress("unused", "FunctionName")
class DeeplinkInteractor(context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {
    override fun getName(): String {
        return "DeeplinkInteractor"
    }

    /**
     * Left empty: JS subscriptions reach this method and removeListeners, but this module keeps no
     * listener state and emits whether or not anything is subscribed.
     */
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
        val weakRef = WeakReference(this@DeeplinkInteractor)
        if (initialDeeplink != null) {
            weakRef.get()?.reactApplicationContext?.getJSModule(
                DeviceEventManagerModule.RCTDeviceEventEmitter::class.java
            )?.emit("airbridge.deeplink", initialDeeplink.toString())
            initialDeeplink = null
        }
        // From here on URIs are not stored; if the module has been collected, the weak reference
        // yields null and the URI is dropped.
        onDeeplinkReceived = {
            weakRef.get()?.reactApplicationContext?.getJSModule(
                DeviceEventManagerModule.RCTDeviceEventEmitter::class.java
            )?.emit("airbridge.deeplink", it.toString())
        }
    }

    companion object {
        /**
         * The initial deeplink, held until [listen] is called
         */
        private var initialDeeplink: Uri? = null

        /**
         * Receives deeplinks; stores them until [listen] is called,
         * afterwards forwards them to JS
         *
         * @param deeplink the deeplink
         */
        internal var onDeeplinkReceived: (deeplink: Uri) -> Unit = {
            initialDeeplink = it
        }
    }
}
