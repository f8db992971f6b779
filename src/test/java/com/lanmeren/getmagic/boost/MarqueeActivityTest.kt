/*
 * Robolectric tests that start MarqueeActivity from the launcher intent and drive its three editor
 * tabs. Helpers select a tab, click a row in a tab's list, and press the preview button. They then
 * read back the ScrollTextData extra that PreviewActivity would receive, so each change is checked
 * both on screen and in what the preview gets. Every step idles the main looper for 300 ms so that
 * posted work and fragment changes run. One test draws the scrolling text in native graphics mode
 * to see that it moves.
 */
package com.lanmeren.getmagic.boost

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.SeekBar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.lanmeren.getmagic.boost.activity.EmojiFragment
import com.lanmeren.getmagic.boost.activity.FontFragment
import com.lanmeren.getmagic.boost.activity.MarqueeActivity
import com.lanmeren.getmagic.boost.activity.PreviewActivity
import com.lanmeren.getmagic.boost.activity.TextFragment
import com.lanmeren.getmagic.boost.adapter.ScrollTextData
import com.lanmeren.getmagic.boost.catalog.ResourceCatalog
import com.lanmeren.getmagic.boost.view.ColorSeekBar
import com.lanmeren.getmagic.boost.view.ScrollTextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MarqueeActivityTest {
    /**
     * Kept in a field so tearDown can destroy whatever activity the test left open.
     */
    private lateinit var controller: ActivityController<MarqueeActivity>

    private fun launch(): MarqueeActivity {
        val app = RuntimeEnvironment.getApplication()
        // The package's launch intent, as the home screen would send it.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        controller = Robolectric.buildActivity(MarqueeActivity::class.java, launch).setup()
        // Lets work posted during creation run, such as the tab setup and the interstitial loads.
        idle()
        return controller.get()
    }

    @After
    fun tearDown() {
        // Skips a controller the test has already destroyed, as launcherOpensTheEditor does.
        if (::controller.isInitialized && !controller.get().isDestroyed) controller.pause().stop().destroy()
    }

    /**
     * Advances the paused main looper's clock by 300 ms and runs the tasks that fall due within
     * it.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))

    /**
     * Selecting a tab attaches its fragment. The page is the view of the first fragment of the
     * requested class.
     */
    private fun tab(activity: MarqueeActivity, index: Int, type: Class<out Fragment>): View {
        activity.findViewById<TabLayout>(R.id.marquee_tablayout).getTabAt(index)!!.select()
        idle()
        return activity.supportFragmentManager.fragments.first { type.isInstance(it) }.requireView()
    }

    /**
     * The row must already be laid out, otherwise the !! throws.
     */
    private fun row(list: RecyclerView, position: Int, id: Int): View =
        list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById(id)

    private fun click(view: View) {
        view.performClick()
        idle()
    }

    /** What the preview button sends, as PreviewActivity receives it. */
    private fun previewData(activity: MarqueeActivity): ScrollTextData {
        // Each call consumes one started intent. TYPE 0 marks a plain preview that does not
        // record.
        click(activity.findViewById(R.id.marquee_preview))
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(PreviewActivity::class.java.name, intent.component!!.className)
        assertEquals(0, intent.getIntExtra("TYPE", -1))
        return intent.getSerializableExtra("SCROLL_TEXT_DATA") as ScrollTextData
    }

    @Test
    fun launcherOpensTheEditor() {
        val activity = launch()
        assertNotNull(activity.findViewById<ScrollTextView>(R.id.scroll_text))
        assertNotNull(activity.findViewById<EditText>(R.id.marquee_enter_text))
        val tabs = activity.findViewById<TabLayout>(R.id.marquee_tablayout)
        assertEquals(3, tabs.tabCount)
        (0 until 3).forEach { assertNotNull(tabs.getTabAt(it)!!.icon) }
        // Each tab view's margins narrow the indicator by 30dp on each side.
        val margin = (30 * activity.resources.displayMetrics.density).toInt()
        // Checks the second tab view, so the margins are known to reach tabs past the first.
        val tabView = (tabs.getChildAt(0) as LinearLayout).getChildAt(1)
        assertEquals(margin, (tabView.layoutParams as LinearLayout.LayoutParams).leftMargin)
        assertEquals(margin, (tabView.layoutParams as LinearLayout.LayoutParams).rightMargin)
        // The first load and four retries: fewer than 5 retries after failures.
        assertEquals(5, ShadowLog.getLogsForTag("MoPub").count { it.msg.startsWith("interstitial load") })
        click(activity.findViewById(R.id.marquee_back))
        assertTrue(activity.isFinishing)
        // Closing the editor destroys its interstitial, which would otherwise keep the activity.
        controller.pause().stop().destroy()
        assertEquals(1, ShadowLog.getLogsForTag("MoPub").count { it.msg.startsWith("interstitial destroy") })
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun typedTextScrollsAndBlankInputKeepsIt() {
        val activity = launch()
        val field = activity.findViewById<EditText>(R.id.marquee_enter_text)
        val scrollText = activity.findViewById<ScrollTextView>(R.id.scroll_text)
        field.setText("HELLO")
        // The typed text reaches the scrolling view without waiting for the looper.
        assertEquals("HELLO", scrollText.scrollText)
        fun frame() = Bitmap.createBitmap(scrollText.width, scrollText.height, Bitmap.Config.ARGB_8888)
            .also { scrollText.draw(Canvas(it)) }
        val first = frame()
        // ScrollTextView takes its offset from uptimeMillis, so 250 ms at 120 dp per second moves
        // the text 30 dp and changes the frame.
        SystemClock.sleep(250)
        assertFalse(first.sameAs(frame()))
        // Blank input is not taken, and the preview still carries HELLO.
        field.setText("   ")
        assertEquals("HELLO", previewData(activity).text)
    }

    @Test
    fun backgroundTabSetsColourAndMask() {
        val activity = launch()
        val page = tab(activity, 0, FontFragment::class.java)
        val colors = page.findViewById<RecyclerView>(R.id.color_rv)
        click(row(colors, 1, R.id.item_color_bg))
        val color2 = ContextCompat.getColor(activity, R.color.color_2)
        assertEquals(color2, (activity.findViewById<View>(R.id.scroll_text).background as ColorDrawable).color)
        // FontFragment.select redraws both the new row and the previously selected one, so the
        // frame leaves row 0, which the catalog marks as the default.
        assertEquals(View.VISIBLE, row(colors, 1, R.id.select_frame).visibility)
        assertEquals(View.GONE, row(colors, 0, R.id.select_frame).visibility)

        val masks = page.findViewById<RecyclerView>(R.id.shape_mask_rv)
        val backgrounds = activity.findViewById<RecyclerView>(R.id.scroll_bg_rn)
        // Mask row 2 posts position 2, which shows background group 2.
        click(row(masks, 2, R.id.shape_mask_bg))
        assertEquals(View.VISIBLE, backgrounds.visibility)
        // Checks that the backgrounds list holds group 2's drawables.
        assertEquals(ResourceCatalog.BackgroundResolver.getBackgrounds(2).size, backgrounds.adapter!!.itemCount)
        assertEquals(View.VISIBLE, row(masks, 2, R.id.select_frame).visibility)
        assertEquals(2, previewData(activity).shapeMask)
        // Row 0 is "no mask" and hides the backgrounds.
        click(row(masks, 0, R.id.shape_mask_bg))
        assertEquals(View.GONE, backgrounds.visibility)
        // bgColor carries the resource id, not the resolved colour, because PreviewActivity passes
        // it to setBackgroundResource.
        assertEquals(R.color.color_2, previewData(activity).bgColor)
    }

    @Test
    fun textTabSetsFontColourSizeAndDirection() {
        val activity = launch()
        val page = tab(activity, 1, TextFragment::class.java)
        click(row(page.findViewById(R.id.marquee_font_rv), 1, R.id.item_font_tv))
        val bar = page.findViewById<ColorSeekBar>(R.id.color_seek_bar)
        // A press at x = width maps, through ColorSeekBar.colorAt, to the last colour, BLACK.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.width.toFloat(), 1f, 0))
        page.findViewById<SeekBar>(R.id.size_seek_bar).progress = 10
        // The right arrow sets scrollDirection to false, and the left arrow below sets it back to
        // true. The value is ScrollTextView's leftToRight flag.
        click(page.findViewById(R.id.right_ic))
        var data = previewData(activity)
        assertEquals(ResourceCatalog.instance.fontItems[1].font, data.font)
        assertEquals(Color.BLACK, data.textColor)
        assertEquals(24f, data.textSize)
        assertFalse(data.scrollDirection)
        click(page.findViewById(R.id.left_ic))
        data = previewData(activity)
        assertTrue(data.scrollDirection)
    }

    @Test
    fun emojiTabAppendsToTextAndField() {
        val activity = launch()
        activity.findViewById<EditText>(R.id.marquee_enter_text).setText("HI")
        val page = tab(activity, 2, EmojiFragment::class.java)
        // An emoji row appends its string to both the scrolling text and the input field, so the
        // preview sends the combined text.
        click(row(page.findViewById(R.id.smile_rv), 0, R.id.item_smile_text))
        val expected = "HI" + activity.getString(R.string.emoji_1)
        assertEquals(expected, activity.findViewById<ScrollTextView>(R.id.scroll_text).scrollText)
        assertEquals(expected, activity.findViewById<EditText>(R.id.marquee_enter_text).text.toString())
        assertEquals(expected, previewData(activity).text)
    }
}
