/*
 * Shows the catalog's emoji list in a RecyclerView, with the fragment itself as the click listener
 * given to SmileAdapter. A tap on an item's text view marks only the tapped entry selected on the
 * catalog's items. It then asks the adapter to redraw both the tapped row and the previously
 * selected row. Last, it posts that entry's resource on the default EventBus as a ColorItem tagged
 * EMOJI.
 */
package com.lanmeren.getmagic.boost.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.lanmeren.getmagic.boost.R
import com.lanmeren.getmagic.boost.adapter.ColorItem
import com.lanmeren.getmagic.boost.adapter.SmileAdapter
import com.lanmeren.getmagic.boost.catalog.ResourceCatalog
import com.lanmeren.getmagic.boost.pay.ViewClickListener
import org.greenrobot.eventbus.EventBus

class EmojiFragment : Fragment(), ViewClickListener {
    private lateinit var emojiAdapter: SmileAdapter
    private val emojis = ResourceCatalog.instance.emojiItems
    private var cache: HashMap<Any, Any>? = null
    /**
     * Starts at the row the catalog already marks selected, or 0 when none is.
     */
    private var selectedIndex = emojis.indexOfFirst { it.selected }.coerceAtLeast(0)

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_smile, container, false)
        val smileRv = view.findViewById<RecyclerView>(R.id.smile_rv)
        context?.let {
            emojiAdapter = SmileAdapter(it, this, emojis)
            smileRv.adapter = emojiAdapter
        }
        return view
    }

    /**
     * Flags are rewritten before the notifications so the rebinding rows read the new state.
     * Example: with selectedIndex 2, a tap at 5 redraws rows 5 and 2 and stores 5, while tapping
     * the current row just notifies it twice.
     */
    override fun onItemClick(view: View?, position: Int) {
        when (view?.id) {
            R.id.item_smile_text -> {
                emojis.forEachIndexed { index, item ->
                    item.selected = index == position
                }
                emojiAdapter.notifyItemChanged(position)
                emojiAdapter.notifyItemChanged(selectedIndex)
                selectedIndex = position

                EventBus.getDefault().post(
                    ColorItem(
                        "EMOJI",
                        emojis[position].res
                    )
                )
            }
        }
    }

    fun clearCache() {
        cache?.clear()
    }
}
