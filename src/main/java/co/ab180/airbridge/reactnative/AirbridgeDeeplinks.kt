/*
 * Passes what the Airbridge SDK reports on to the interactors. Attribution results go to
 * AttributionInteractor, and deeplinks found in an intent go to DeeplinkInteractor.
 */
package co.ab180.airbridge.reactnative

import android.content.Intent
import co.ab180.airbridge.Airbridge
import co.ab180.airbridge.reactnative.module.AttributionInteractor
import co.ab180.airbridge.reactnative.module.DeeplinkInteractor

/** Hands the SDK's attributions and deeplinks to the interactors that keep them for JS. */
object AirbridgeDeeplinks {
    /**
     * Runs on the object's first use, so the attribution listener is set before the first intent
     * reaches the SDK.
     */
    init {
        Airbridge.setOnAttributionReceiveListener { AttributionInteractor.onAttributionReceived(it) }
    }

    /** Called by the activity that opens the app, when it is created and on each new intent. */
    @JvmStatic
    fun processDeeplink(intent: Intent?) {
        Airbridge.handleDeeplink(intent) { DeeplinkInteractor.onDeeplinkReceived(it) }
    }
}
