/*
 * Binds a list of ShapeMaskBean entries as round color swatches, marks the selected entry with a
 * frame, and forwards taps on a swatch to a ViewClickListener with the row position.
 */
package com.lanmeren.getmagic.boost.adapter

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.lanmeren.getmagic.boost.R
import com.lanmeren.getmagic.boost.catalog.ShapeMaskBean
import com.lanmeren.getmagic.boost.pay.ViewClickListener

/**
 * Here res is a color resource id, drawn as a solid ColorDrawable in each swatch.
 */
class ColorAdapter(private val templateCallback: ViewClickListener, dataList: List<ShapeMaskBean>) :
    BaseAdapter<ShapeMaskBean>(dataList), ItemClickHandler.OnItemClickListener<Any> {

    override fun getLayoutRes(position: Int): Int {
        return R.layout.item_color
    }

    /**
     * The holder argument is dropped; only the view and the row position reach the callback.
     */
    override  fun onItemClick(view: View?, position: Int, holder: Any) {
        templateCallback.onItemClick(view, position)
    }

    override  fun bindItem(holder: ViewHolder, item: ShapeMaskBean, position: Int) {
        val bg = holder.findView<ImageView>(R.id.item_color_bg)
        val selectFrame = holder.findView<ImageView>(R.id.select_frame)
        // Both branches are needed because holders are reused. GONE also removes the frame's space
        // from the layout.
        if (item.selected) {
            selectFrame?.visibility = View.VISIBLE
        } else {
            selectFrame?.visibility = View.GONE
        }
        bg?.let {
            // The solid color drawable is clipped to a circle by CircleCrop before being shown.
            Glide.with(it).load(ColorDrawable(ContextCompat.getColor(it.context, item.res)))
                .transform(CircleCrop()).into(it)
        }
        holder.bindClickListener(this, R.id.item_color_bg)
    }
}
