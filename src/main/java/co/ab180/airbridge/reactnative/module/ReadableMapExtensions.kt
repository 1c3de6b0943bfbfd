package co.ab180.airbridge.reactnative.module

import com.facebook.react.bridge.WritableNativeMap

/** The same pairs in a map that can cross to JS. */
internal fun Map<String, String>.toReadableMap(): WritableNativeMap =
    WritableNativeMap().also { map -> forEach { (key, value) -> map.putString(key, value) } }
