package com.lanmeren.getmagic.boost

import android.content.Intent
import android.os.Looper
import android.widget.EditText
import com.google.android.material.tabs.TabLayout
import com.lanmeren.getmagic.boost.activity.MarqueeActivity
import com.lanmeren.getmagic.boost.view.ScrollTextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MarqueeActivityTest {

    @Test
    fun launcherOpensTheEditor() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Robolectric.buildActivity(MarqueeActivity::class.java, launch).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertNotNull(activity.findViewById<ScrollTextView>(R.id.scroll_text))
        assertNotNull(activity.findViewById<EditText>(R.id.marquee_enter_text))
        val tabs = activity.findViewById<TabLayout>(R.id.marquee_tablayout)
        assertEquals(3, tabs.tabCount)
        (0 until 3).forEach { assertNotNull(tabs.getTabAt(it)!!.icon) }
        assertEquals(5, ShadowLog.getLogsForTag("MoPub").count { it.msg.startsWith("interstitial load") })
    }
}
