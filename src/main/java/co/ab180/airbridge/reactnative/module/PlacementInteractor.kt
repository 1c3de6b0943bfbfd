/*
 * Bridges Airbridge tracking-link creation and placement click and impression reporting to
 * JavaScript. createTrackingLink answers only through its callbacks, sending a map with the short
 * and QR code URLs. click and impression parse the link string into a Uri and hand the callbacks
 * to Airbridge. They then emit an "airbridge.placement" event with the caller's promiseID and the
 * Boolean the Airbridge call returned.
 */
package co.ab180.airbridge.reactnative.module

import android.net.Uri
import co.ab180.airbridge.Airbridge
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableNativeMap
import com.facebook.react.modules.core.DeviceEventManagerModule

@Suppress("unused", "FunctionName")
class PlacementInteractor(context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {
    override fun getName(): String {
        return "PlacementInteractor"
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
    fun createTrackingLink(
        channel: String,
        option: ReadableMap,
        onSuccess: Callback,
        onFailure: Callback,
    ) {
        // Entries with a null value are dropped first, so the !! that follows cannot throw; for
        // example {campaign: "x", term: null} becomes {campaign: "x"}.
        val options =
            option.toHashMap().filterValues { it != null }.mapValues { it.value!! }
        Airbridge.createTrackingLink(
            channel,
            options.toMap(),
            onSuccess = {
                onSuccess.invoke(
                    WritableNativeMap().apply {
                        // Both URLs are sent as strings because the JS-bound map holds no Uri
                        // type.
                        putString("shortURL", it.shortURL.toString())
                        putString("qrcodeURL", it.qrcodeURL.toString())
                    }
                )
            },
            onFailure = {
                onFailure.invoke(it.message ?: "Unexplained failure")
            }
        )
    }

    @ReactMethod
    fun click(
        promiseID: String,
        trackingLink: String,
        onSuccess: Callback,
        onFailure: Callback
    ) {
        // Uri.parse does not validate its input, so a malformed string still reaches Airbridge as
        // a Uri. On success the JS callback gets no arguments.
        val result = Airbridge.click(
            trackingLink = Uri.parse(trackingLink),
            onSuccess = {
                onSuccess.invoke()
            },
            onFailure = {
                onFailure.invoke(it.message ?: "Unexplained failure")
            }
        )
        // The event is emitted as soon as the call returns, independent of when the callbacks
        // fire, with the same id/type/value shape as the fetch events.
        reactApplicationContext
            ?.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            ?.emit("airbridge.placement", WritableNativeMap().apply {
                putString("id", promiseID)
                putString("type", "onResolve")
                putBoolean("value", result)
            })
    }

    @ReactMethod
    fun impression(
        promiseID: String,
        trackingLink: String,
        onSuccess: Callback,
        onFailure: Callback
    ) {
        val result = Airbridge.impression(
            trackingLink = Uri.parse(trackingLink),
            onSuccess = {
                onSuccess.invoke()
            },
            onFailure = {
                onFailure.invoke(it.message ?: "Unexplained failure")
            }
        )

        // Impression uses the same event name as click, so only promiseID tells their results
        // apart.
        reactApplicationContext
            ?.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            ?.emit("airbridge.placement", WritableNativeMap().apply {
                putString("id", promiseID)
                putString("type", "onResolve")
                putBoolean("value", result)
            })
    }
}
