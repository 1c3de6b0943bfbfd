/*
 * Drives each Airbridge interactor the way JS would and records both ends. Events the host sends
 * to JS go into events, callback arguments go into answers, and what reached the SDK is read from
 * the lists Airbridge records. Every test builds a fresh host and fresh modules, yet the checks on
 * Airbridge's lists read only their last entries.
 */
package co.ab180.airbridge.reactnative

import android.content.Intent
import android.net.Uri
import co.ab180.airbridge.Airbridge
import co.ab180.airbridge.TrackedEvent
import co.ab180.airbridge.reactnative.module.AttributionInteractor
import co.ab180.airbridge.reactnative.module.DeeplinkInteractor
import co.ab180.airbridge.reactnative.module.EventInteractor
import co.ab180.airbridge.reactnative.module.FetchInteractor
import co.ab180.airbridge.reactnative.module.PlacementInteractor
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableNativeMap
import org.cocos2dx.cpp.AppActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.UUID

/** The React Native host's part: modules from AirbridgePackage around the app, a JS side that records events. */
@RunWith(RobolectricTestRunner::class)
class AirbridgePackageTest {
    private val events = mutableListOf<Pair<String, Any?>>()
    private val answers = mutableListOf<Pair<String, List<Any?>>>()
    private lateinit var modules: Map<String, Any>

    @Before
    fun createHost() {
        val host = ReactApplicationContext(RuntimeEnvironment.getApplication())
        // ReadableMap payloads become HashMaps so they compare equal to mapOf; strings and other
        // payloads are kept as they are.
        host.attachJSSide { name, data -> events.add(name to ((data as? ReadableMap)?.toHashMap() ?: data)) }
        modules = AirbridgePackage().createNativeModules(host).associateBy { it.name }
    }

    /**
     * single() fails the test unless the package returns exactly one module of type T.
     */
    private inline fun <reified T> module(): T = modules.values.filterIsInstance<T>().single()

    /**
     * Labels each call by which callback fired and converts map arguments the same way as events.
     */
    private fun callback(name: String) = Callback { args -> answers.add(name to args.map { (it as? ReadableMap)?.toHashMap() ?: it }) }

    /**
     * Payload sent to JS when a fetch or placement request settles. value is false when the
     * request failed, but type stays onResolve.
     */
    private fun resolved(id: String, value: Boolean) = mapOf("id" to id, "type" to "onResolve", "value" to value)

    @Test
    fun trackedEventsReachTheSdkAsHashMaps() {
        val semantic = WritableNativeMap().apply { putString("action", "open") }
        module<EventInteractor>().trackEvent("lesson", semantic, null)
        // The semantic ReadableMap reaches the SDK as a HashMap, and the null third argument stays
        // null.
        assertEquals(TrackedEvent("lesson", hashMapOf("action" to "open"), null), Airbridge.trackedEvents.last())
    }

    @Test
    fun fetchedUuidsGoToOnSuccessAndTheirResultToJs() {
        val fetch = module<FetchInteractor>()
        fetch.fetchAirbridgeGeneratedUUID("p1", callback("success"), callback("failure"))
        fetch.fetchAirbridgeGeneratedUUID("p2", callback("success"), callback("failure"))
        fetch.fetchDeviceUUID("p3", callback("device"), callback("failure"))
        assertEquals(listOf("success", "success", "device"), answers.map { it.first })
        answers.forEach { UUID.fromString(it.second.single() as String) }
        // Two requests for the generated UUID give the same valid UUID string.
        assertEquals(answers[0], answers[1])
        // Each request id comes back in its own airbridge.fetch event with value true, in call
        // order.
        assertEquals(listOf("p1", "p2", "p3").map { "airbridge.fetch" to resolved(it, true) }, events)
    }

    @Test
    fun trackingLinkIsMadeWithoutNullOptionsOrFailsWithoutChannel() {
        val placement = module<PlacementInteractor>()
        // medium is set to null, and the expected links below leave it out of the query.
        val option = WritableNativeMap().apply { putString("campaign", "spring"); putString("medium", null) }
        placement.createTrackingLink("kakao", option, callback("success"), callback("failure"))
        // An empty channel ends in onFailure with a message, not in an exception.
        placement.createTrackingLink("", option, callback("success"), callback("failure"))
        val link = "https://${Airbridge.TRACKING_LINK_HOST}/kakao"
        // The QR code link inserts /qrcode before the same query as the short link.
        assertEquals(listOf(
            "success" to listOf(mapOf("shortURL" to "$link?campaign=spring", "qrcodeURL" to "$link/qrcode?campaign=spring")),
            "failure" to listOf("A tracking link needs a channel")
        ), answers)
    }

    @Test
    fun clicksAndImpressionsReachTheSdkAndTheirResultJs() {
        val placement = module<PlacementInteractor>()
        val link = "https://${Airbridge.TRACKING_LINK_HOST}/kakao"
        placement.click("c1", link, callback("click"), callback("failure"))
        placement.impression("i1", link, callback("impression"), callback("failure"))
        placement.click("c2", "not a link", callback("click"), callback("failure"))
        // Only the two valid calls reach the SDK, each as its kind and the parsed Uri; the text
        // that is not a link stops before it.
        assertEquals(listOf("click" to Uri.parse(link), "impression" to Uri.parse(link)), Airbridge.placements.takeLast(2))
        assertEquals(listOf("click" to listOf(), "impression" to listOf(), "failure" to listOf<Any>("Not a link: not a link")), answers)
        // c2 still sends an event after its failure callback, with value false.
        assertEquals(listOf("airbridge.placement" to resolved("c1", true), "airbridge.placement" to resolved("i1", true),
            "airbridge.placement" to resolved("c2", false)), events)
    }

    @Test
    fun attributionFromOpeningThroughATrackingLinkWaitsForListen() {
        val attribution = module<AttributionInteractor>()
        val link = Uri.parse("https://${Airbridge.TRACKING_LINK_HOST}/kakao?campaign=spring")
        // Opening AppActivity with a tracking link gives AttributionInteractor an attribution
        // through the listener that AirbridgeDeeplinks set, but nothing goes to JS before listen.
        Robolectric.buildActivity(AppActivity::class.java, Intent(Intent.ACTION_VIEW, link)).setup()
        assertEquals(listOf<Any>(), events.filter { it.first == "airbridge.attribution" })
        // Listening twice still sends the held attribution only once, as the single first entry
        // below shows.
        attribution.listen()
        attribution.listen()
        AttributionInteractor.onAttributionReceived(mapOf("channel" to "later"))
        assertEquals(listOf(mapOf("channel" to "kakao", "campaign" to "spring"), mapOf("channel" to "later")),
            events.filter { it.first == "airbridge.attribution" }.map { it.second })
    }

    @Test
    fun deeplinksThatOpenTheAppWaitForListen() {
        val deeplink = module<DeeplinkInteractor>()
        val game = Robolectric.buildActivity(AppActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("game://lesson/1"))).setup()
        assertEquals(listOf<Any>(), events)
        deeplink.listen()
        deeplink.listen()
        // Reaches the SDK through AppActivity.onNewIntent and, with JS already listening, goes
        // straight out.
        game.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("game://lesson/2")))
        // Deeplinks arrive as URL strings in opening order, each once despite the two listen
        // calls.
        assertEquals(listOf("airbridge.deeplink" to "game://lesson/1", "airbridge.deeplink" to "game://lesson/2"), events)
    }
}
