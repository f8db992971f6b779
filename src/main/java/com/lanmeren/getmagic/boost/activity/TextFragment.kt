/*
 * Builds the text-styling panel: a font list, a color bar, a size bar and left and right icons,
 * each control wired to a listener that posts its change on the default EventBus. Font taps are
 * handled here. The tapped font becomes the only selected item, and the adapter redraws the new
 * and previous rows. A FontItem tagged TEXT_FONT carrying that font string is then posted.
 */
package com.lanmeren.getmagic.boost.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.lanmeren.getmagic.boost.R
import com.lanmeren.getmagic.boost.adapter.FontAdapter
import com.lanmeren.getmagic.boost.adapter.FontItem
import com.lanmeren.getmagic.boost.catalog.ResourceCatalog
import com.lanmeren.getmagic.boost.pay.ViewClickListener
import com.lanmeren.getmagic.boost.view.ColorSeekBar
import org.greenrobot.eventbus.EventBus

class TextFragment : Fragment(), ViewClickListener {
    private var fontAdapter: FontAdapter? = null
    private val fonts = ResourceCatalog.instance.fontItems
    /**
     * Starts at the font the catalog already marks selected, or 0 when none is.
     */
    private var selectedFont = fonts.indexOfFirst { it.selected }.coerceAtLeast(0)
    private var cache: HashMap<Any, Any>? = null

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_text, container, false)
        val fontRv = view.findViewById<RecyclerView>(R.id.marquee_font_rv)
        val colorSeekBar = view.findViewById<ColorSeekBar>(R.id.color_seek_bar)
        val sizeSeekBar = view.findViewById<SeekBar>(R.id.size_seek_bar)
        val leftIc = view.findViewById<ImageView>(R.id.left_ic)
        val rightIc = view.findViewById<ImageView>(R.id.right_ic)

        colorSeekBar.setOnColorChangeListener(ColorChangeListener())
        sizeSeekBar.setOnSeekBarChangeListener(SizeChangeListener())
        leftIc.setOnClickListener(LeftClickListener)
        rightIc.setOnClickListener(RightClickListener)

        // With no attached context fontAdapter stays null, the RecyclerView gets no adapter, and
        // the later notify calls are skipped by the safe calls.
        fontAdapter = context?.let {
            FontAdapter(it, this, fonts)
        }
        fontRv.adapter = fontAdapter
        return view
    }

    /**
     * Example: with selectedFont 0, tapping position 3 clears every other flag, redraws rows 3 and
     * 0, and records 3 so the next tap un-highlights it.
     */
    override fun onItemClick(view: View?, position: Int) {
        when (view?.id) {
            R.id.item_font_tv -> {
                fonts.forEachIndexed { index, item ->
                    item.selected = index == position
                }
                fontAdapter?.notifyItemChanged(position)
                fontAdapter?.notifyItemChanged(selectedFont)
                selectedFont = position

                EventBus.getDefault().post(
                    FontItem(
                        "TEXT_FONT",
                        fonts[position].font
                    )
                )
            }
        }
    }

    fun clearCache() {
        cache?.clear()
    }

}
