/*
 * Registers the five Airbridge interactors with the React Native host. They are all built on one
 * application context, so their events reach the same JS side.
 */
package co.ab180.airbridge.reactnative

import co.ab180.airbridge.reactnative.module.AttributionInteractor
import co.ab180.airbridge.reactnative.module.DeeplinkInteractor
import co.ab180.airbridge.reactnative.module.EventInteractor
import co.ab180.airbridge.reactnative.module.FetchInteractor
import co.ab180.airbridge.reactnative.module.PlacementInteractor
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext

/** Hands the five interactors to the React Native host. */
class AirbridgePackage : ReactPackage {
    /**
     * Builds new instances on each call, one per class. The tests fetch each module by type with
     * single(), which fails if a class appears twice.
     */
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> = listOf(
        AttributionInteractor(reactContext),
        DeeplinkInteractor(reactContext),
        EventInteractor(reactContext),
        FetchInteractor(reactContext),
        PlacementInteractor(reactContext)
    )
}
