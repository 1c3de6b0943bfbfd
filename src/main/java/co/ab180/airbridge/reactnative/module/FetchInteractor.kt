/*
 * Exposes two Airbridge identifier lookups to JavaScript. Each method hands the JS callbacks to
 * the Airbridge call, turning a failure into its message or a fixed fallback text. It then
 * immediately emits an "airbridge.fetch" event tagged with the caller's promiseID and carrying the
 * Boolean the call returned. The event and the callbacks are separate channels: the event reports
 * the immediate return value, while onSuccess or onFailure run whenever Airbridge invokes them.
 */
package co.ab180.airbridge.reactnative.module

import co.ab180.airbridge.Airbridge
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableNativeMap
import com.facebook.react.modules.core.DeviceEventManagerModule

@Suppress("unused", "FunctionName")
class FetchInteractor(context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {
    override fun getName(): String {
        return "FetchInteractor"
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
    fun fetchAirbridgeGeneratedUUID(
        promiseID: String,
        onSuccess: Callback,
        onFailure: Callback
    ) {
        // A throwable with a null message still yields a string for JS.
        val result = Airbridge.fetchAirbridgeGeneratedUUID(
            onSuccess = {
                onSuccess.invoke(it)
            },
            onFailure = {
                onFailure.invoke(it.message ?: "Unexplained failure")
            }
        )

        // The "onResolve" event is keyed by promiseID, letting a listener match it to the request
        // that passed that ID. It is sent even when the result is false.
        reactApplicationContext
            ?.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            ?.emit("airbridge.fetch", WritableNativeMap().apply {
                putString("id", promiseID)
                putString("type", "onResolve")
                putBoolean("value", result)
            })
    }

    @ReactMethod
    fun fetchDeviceUUID(
        promiseID: String,
        onSuccess: Callback,
        onFailure: Callback
    ) {
        val result = Airbridge.fetchDeviceUUID(
            onSuccess = {
                onSuccess.invoke(it)
            },
            onFailure = {
                onFailure.invoke(it.message ?: "Unexplained failure")
            }
        )

        reactApplicationContext
            ?.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            ?.emit("airbridge.fetch", WritableNativeMap().apply {
                putString("id", promiseID)
                putString("type", "onResolve")
                putBoolean("value", result)
            })
    }
}
