/*
 * Stand-in for the tracking SDK co.ab180.airbridge.Airbridge of an ad-attribution service, which
 * is not fetched here. It keeps what it is sent and answers from that: tracked events, UUIDs,
 * tracking links of its own, clicks and impressions, deeplinks and the install's attribution.
 */
package co.ab180.airbridge

import android.content.Intent
import android.net.Uri
import android.os.Build
import java.util.UUID

/** A tracking link made by [Airbridge.createTrackingLink]. */
class TrackingLink(val shortURL: Uri, val qrcodeURL: Uri)

/** An event as [Airbridge.trackEvent] received it. */
data class TrackedEvent(
    val category: String,
    val semanticAttributes: Map<String, Any?>?,
    val customAttributes: Map<String, Any?>?
)

object Airbridge {
    /** Host of the stand-in's tracking links; .invalid never resolves. */
    const val TRACKING_LINK_HOST = "tracking-link.invalid"

    private val generatedUUID: String by lazy { UUID.randomUUID().toString() }
    private var onAttributionReceived: ((Map<String, String>) -> Unit)? = null
    private var installAttributed = false

    /** Every event received, in order. */
    @JvmStatic
    val trackedEvents = mutableListOf<TrackedEvent>()

    /** Every link clicked ("click") or shown ("impression"), in order. */
    @JvmStatic
    val placements = mutableListOf<Pair<String, Uri>>()

    @JvmStatic
    fun trackEvent(
        category: String,
        semanticAttributes: Map<String, Any?>? = null,
        customAttributes: Map<String, Any?>? = null
    ) {
        // Events are only added to this in-memory list, while the Airbridge SDK sends tracked
        // events on to its servers.
        trackedEvents.add(TrackedEvent(category, semanticAttributes, customAttributes))
    }

    /** Made once and kept for the app's life. */
    @JvmStatic
    fun fetchAirbridgeGeneratedUUID(onSuccess: (String) -> Unit, onFailure: (Throwable) -> Unit = {}): Boolean {
        onSuccess(generatedUUID)
        return true
    }

    /** Derived from the device's build fingerprint, so the same on each call. */
    @JvmStatic
    fun fetchDeviceUUID(onSuccess: (String) -> Unit, onFailure: (Throwable) -> Unit = {}): Boolean {
        onSuccess(UUID.nameUUIDFromBytes(Build.FINGERPRINT.toByteArray()).toString())
        return true
    }

    /** The link is https://[TRACKING_LINK_HOST]/channel?options; its QR code link adds /qrcode. */
    @JvmStatic
    fun createTrackingLink(
        channel: String,
        option: Map<String, Any>,
        onSuccess: (TrackingLink) -> Unit,
        onFailure: (Throwable) -> Unit = {}
    ) {
        if (channel.isEmpty()) {
            onFailure(IllegalArgumentException("A tracking link needs a channel"))
            return
        }
        val link = Uri.Builder().scheme("https").authority(TRACKING_LINK_HOST).appendPath(channel)
        option.forEach { (key, value) -> link.appendQueryParameter(key, value.toString()) }
        val shortURL = link.build()
        onSuccess(TrackingLink(shortURL, shortURL.buildUpon().appendPath("qrcode").build()))
    }

    @JvmStatic
    fun click(trackingLink: Uri, onSuccess: () -> Unit = {}, onFailure: (Throwable) -> Unit = {}): Boolean =
        place("click", trackingLink, onSuccess, onFailure)

    @JvmStatic
    fun impression(trackingLink: Uri, onSuccess: () -> Unit = {}, onFailure: (Throwable) -> Unit = {}): Boolean =
        place("impression", trackingLink, onSuccess, onFailure)

    private fun place(kind: String, trackingLink: Uri, onSuccess: () -> Unit, onFailure: (Throwable) -> Unit): Boolean {
        if (trackingLink.scheme.isNullOrEmpty() || trackingLink.host.isNullOrEmpty()) {
            onFailure(IllegalArgumentException("Not a link: $trackingLink"))
            return false
        }
        placements.add(kind to trackingLink)
        onSuccess()
        return true
    }

    @JvmStatic
    fun setOnAttributionReceiveListener(listener: (Map<String, String>) -> Unit) {
        onAttributionReceived = listener
    }

    /**
     * Hands the intent's data URI on as the deeplink. The first open through one of this SDK's
     * tracking links attributes the install: its channel and options go to the attribution
     * listener.
     */
    @JvmStatic
    fun handleDeeplink(intent: Intent?, onSuccess: (Uri) -> Unit): Boolean {
        val deeplink = intent?.data ?: return false
        if (!installAttributed && deeplink.host == TRACKING_LINK_HOST && deeplink.pathSegments.isNotEmpty()) {
            installAttributed = true
            val attribution = mutableMapOf("channel" to deeplink.pathSegments[0])
            deeplink.queryParameterNames.forEach { attribution[it] = deeplink.getQueryParameter(it) ?: "" }
            onAttributionReceived?.invoke(attribution)
        }
        onSuccess(deeplink)
        return true
    }
}
