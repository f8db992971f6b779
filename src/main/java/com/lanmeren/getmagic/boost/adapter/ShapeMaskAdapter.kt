/*
 * Binds ShapeMaskBean entries as round cells that each show the entry's drawable, marks the
 * selected one with a frame, and forwards taps on the cell background to a ViewClickListener with
 * the row position. Three child views are looked up per row through the holder cache.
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
 * Here res is a drawable shown over a fixed grey_rv background that every row shares.
 */
class ShapeMaskAdapter(private val templateCallback: ViewClickListener, dataList: List<ShapeMaskBean>) :
    BaseAdapter<ShapeMaskBean>(dataList), ItemClickHandler.OnItemClickListener<Any> {

    override fun getLayoutRes(position: Int): Int {
        return R.layout.item_shape_mask
    }

    override fun onItemClick(view: View?, position: Int, holder: Any) {
        templateCallback.onItemClick(view, position)
    }

    override fun bindItem(holder: ViewHolder, item: ShapeMaskBean, position: Int) {
        val bg = holder.findView<ImageView>(R.id.shape_mask_bg)
        val shapeMask = holder.findView<ImageView>(R.id.shape_mask_res)
        val selectFrame = holder.findView<ImageView>(R.id.select_frame)
        // This is set on every bind so that a reused holder never keeps the previous row's
        // drawable.
        shapeMask?.setImageResource(item.res)
        if (item.selected) {
            selectFrame?.visibility = View.VISIBLE
        } else {
            selectFrame?.visibility = View.GONE
        }
        bg?.let {
            // The grey color is turned into a ColorDrawable and clipped to a circle, the same
            // shape ColorAdapter gives its swatches.
            Glide.with(it).load(ColorDrawable(ContextCompat.getColor(it.context, R.color.grey_rv)))
                .transform(CircleCrop()).into(it)
        }
        holder.bindClickListener(this, R.id.shape_mask_bg)
    }
}
