package com.lanmeren.getmagic.boost.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.lanmeren.getmagic.boost.R
import com.lanmeren.getmagic.boost.adapter.ColorAdapter
import com.lanmeren.getmagic.boost.adapter.ColorItem
import com.lanmeren.getmagic.boost.adapter.ShapeMaskAdapter
import com.lanmeren.getmagic.boost.catalog.ResourceCatalog
import com.lanmeren.getmagic.boost.catalog.ShapeMaskBean
import com.lanmeren.getmagic.boost.pay.ViewClickListener
import org.greenrobot.eventbus.EventBus

/**
 * Tab 0: the background colour and the shape mask. As in the other tabs, the selected flags live
 * on the catalog's items.
 */
class FontFragment : Fragment(), ViewClickListener {
    private lateinit var colorAdapter: ColorAdapter
    private lateinit var shapeMaskAdapter: ShapeMaskAdapter
    private val colors = ResourceCatalog.instance.colorItems
    private val shapeMasks = ResourceCatalog.instance.shapeMaskItems

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_font, container, false)
        colorAdapter = ColorAdapter(this, colors)
        shapeMaskAdapter = ShapeMaskAdapter(this, shapeMasks)
        view.findViewById<RecyclerView>(R.id.color_rv).adapter = colorAdapter
        view.findViewById<RecyclerView>(R.id.shape_mask_rv).adapter = shapeMaskAdapter
        return view
    }

    override fun onItemClick(view: View?, position: Int) {
        when (view?.id) {
            R.id.item_color_bg -> {
                select(colors, colorAdapter, position)
                EventBus.getDefault().post(ColorItem("BG_COLOR", colors[position].res))
            }
            R.id.shape_mask_bg -> {
                select(shapeMasks, shapeMaskAdapter, position)
                // The position is the background group: 0 is no mask.
                EventBus.getDefault().post(ColorItem("BG_DRAWABLE", position))
            }
        }
    }

    /**
     * The row that was selected is read from the flags before they change, so it is redrawn too.
     */
    private fun select(items: List<ShapeMaskBean>, adapter: RecyclerView.Adapter<*>, position: Int) {
        val previous = items.indexOfFirst { it.selected }.coerceAtLeast(0)
        items.forEachIndexed { index, item ->
            item.selected = index == position
        }
        adapter.notifyItemChanged(position)
        adapter.notifyItemChanged(previous)
    }
}
