/*
 * Robolectric tests for AdActivity, opened the way the ad library does: a broadcast to
 * AdBroadcastReceiver carries a JSON string in "js", and the receiver starts the activity. The
 * type field selects what the screen shows: success types 1, 2, 4 and 5 with a count line and
 * icon, failure type 3, message type 10 with a store button, and ad-only types 0 and 11 that log a
 * request under "Sbc" and close. Unknown or unparsable messages also close. The last test checks
 * that the MoPub helper l forwards sizes, views and unit ids to an AdViewController, and does
 * nothing without one.
 */
package com.lanmeren.getmagic.boost

import android.content.ComponentName
import android.content.Intent
import android.graphics.Point
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.lanmeren.getmagic.boost.activity.StoreActivity
import com.mellaren.bsc.AdActivity
import com.mellaren.bsc.AdBroadcastReceiver
import com.mopub.mobileads.AdViewController
import com.mopub.mobileads.MoPubAd
import com.mopub.mobileads.l
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AdActivityTest {
    /**
     * The application's shadow records the activities started from it, which show and the store
     * test read.
     */
    private val app = RuntimeEnvironment.getApplication()

    /** Sends the broadcast as the ad library does and opens the screen it starts. */
    private fun show(js: String): AdActivity {
        // The explicit component delivers the broadcast only to AdBroadcastReceiver.
        app.sendBroadcast(Intent().setComponent(ComponentName(app, AdBroadcastReceiver::class.java)).putExtra("js", js))
        // Runs the queued receiver so that it has started AdActivity before the intent is read.
        shadowOf(Looper.getMainLooper()).idle()
        // nextStartedActivity removes the intent it returns, so each show consumes exactly one
        // start.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(AdActivity::class.java.name, intent.component!!.className)
        // setup drives the activity through create, start and resume, so its views are bound.
        return Robolectric.buildActivity(AdActivity::class.java, intent).setup().get()
    }

    private fun text(activity: AdActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * Identifies the icon by the drawable resource it was created from.
     */
    private fun icon(activity: AdActivity) =
        shadowOf(activity.findViewById<ImageView>(R.id.iv_mopub_ad_native_top_small_icon).drawable).createdFromResId

    @Test
    fun orderSuccessShowsCoinsAndTheAppsOwnContent() {
        // Type 2 with an empty title keeps the default heading, and the line becomes "Coins +"
        // followed by the message.
        val activity = show("""{"type":2,"message":"100","title":""}""")
        assertEquals("ORDER SUCCESS", text(activity, R.id.tv_mopub_ad_native_top_number))
        assertEquals("Coins +100", text(activity, R.id.tv_mopub_ad_native_top_title))
        assertEquals(R.drawable.popup_coins_buy_ic, icon(activity))
        assertEquals("Get More Coins", text(activity, R.id.tv_mopub_ad_native_title))
        // The close button finishes the screen.
        activity.findViewById<View>(R.id.iv_mopub_ad_native_close).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun successTypesShowTheirLinesAndATitleReplacesTheHeading() {
        // Each row is a List<Any> destructured into four entries, so js needs a cast. The drawable
        // compares as a boxed Int.
        for ((js, heading, line, drawable) in listOf(
            listOf("""{"type":1,"message":"5"}""", "ORDER SUCCESS", "Likes +5", R.drawable.popup_heart_buy_ic),
            listOf("""{"type":4,"message":"7"}""", "ORDER SUCCESS", "Followers +7", R.drawable.popup_follow_buy_ic),
            listOf("""{"type":5,"message":"9"}""", "CHECK SUCCESS", "Coins +9", R.drawable.popup_coins_buy_ic),
            listOf("""{"type":2,"message":"1","title":"DONE"}""", "DONE", "Coins +1", R.drawable.popup_coins_buy_ic)
        )) {
            // The last row shows that a non-empty title replaces the "ORDER SUCCESS" heading.
            val activity = show(js as String)
            assertEquals(heading, text(activity, R.id.tv_mopub_ad_native_top_number))
            assertEquals(line, text(activity, R.id.tv_mopub_ad_native_top_title))
            assertEquals(drawable, icon(activity))
        }
    }

    @Test
    fun failureShowsTheMessageWithoutTheTopLine() {
        // A failure puts the message in the title line and hides the top message container.
        val activity = show("""{"type":3,"message":"Try again"}""")
        assertEquals("Try again", text(activity, R.id.tv_mopub_ad_native_top_title))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.ll_mopub_ad_native_top_message_container).visibility)
        assertEquals(R.drawable.failed_purchase_ic, icon(activity))
    }

    @Test
    fun messageButtonOpensTheStore() {
        // Type 10 shows the centre button. A tap reaches the listener set in App.onCreate, which
        // starts StoreActivity.
        val activity = show("""{"type":10,"message":"Out of coins"}""")
        assertEquals("Out of coins", text(activity, R.id.tv_mopub_ad_native_top_title))
        val button = activity.findViewById<View>(R.id.btn_mopub_ad_native_ad_center)
        assertEquals(View.VISIBLE, button.visibility)
        button.performClick()
        assertEquals(StoreActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // The ad screen also finishes after opening the store.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun adOnlyTypesAskTheLibraryAndClose() {
        for ((js, request) in listOf(
            """{"type":11,"l_or_s":0,"gud":"v1"}""" to "loadRewardedVideo v1",
            """{"type":11,"l_or_s":1,"gud":"v1"}""" to "showRewardedVideo v1",
            """{"type":0}""" to "showInterstitial"
        )) {
            // The log is cleared each time round, so single() sees only this message's request.
            ShadowLog.clear()
            assertTrue(show(js).isFinishing)
            // single() fails if zero or several lines were logged under "Sbc". l_or_s 0 loads and
            // 1 shows the rewarded video for the given gud.
            assertEquals(request, ShadowLog.getLogsForTag("Sbc").single().msg)
        }
    }

    @Test
    fun unknownEmptyOrBadMessagesClose() {
        // An unknown type, an empty string and malformed JSON all end with the screen finishing.
        for (js in listOf("""{"type":7}""", "", "{bad")) {
            assertTrue(show(js).isFinishing)
        }
    }

    @Test
    fun moPubAdDefaultsReachTheController() {
        val calls = mutableListOf<String>()
        // A controller that records its calls. loadAd does not call super, so nothing is really
        // requested.
        val controller = object : AdViewController() {
            // Records the size, then still lets the parent store it.
            override fun setRequestedAdSize(adSize: Point) = calls.add("size $adSize").let { super.setRequestedAdSize(adSize) }
            override fun loadAd() = calls.add("load").let { }
        }
        fun ad(c: AdViewController?) = object : MoPubAd {
            override val adViewController = c
            override fun resolveAdSize() = Point(320, 50)
        }
        // Expects the size from resolveAdSize to be set before the load.
        l.loadAd(ad(controller))
        assertEquals(listOf("size Point(320, 50)", "load"), calls)
        val view = View(app)
        l.setAdContentView(ad(controller), view)
        l.setAdUnitId(ad(controller), "unit")
        assertEquals(view, controller.adContentView)
        assertEquals("unit", controller.adUnitId)
        // With a null controller nothing is called, so the count stays at 2.
        l.loadAd(ad(null))
        assertEquals(2, calls.size)
    }
}
