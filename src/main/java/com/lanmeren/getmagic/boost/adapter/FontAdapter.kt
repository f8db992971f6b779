/*
 * Shows each FontBean as a text row drawn in that entry's own typeface, shows a selection frame on
 * the selected entry, and passes taps on the text to a ViewClickListener with the row position.
 * The Context is used to reach the assets that hold the font files.
 */
package com.lanmeren.getmagic.boost.adapter

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lanmeren.getmagic.boost.R
import com.lanmeren.getmagic.boost.catalog.FontBean
import com.lanmeren.getmagic.boost.pay.ViewClickListener

class FontAdapter(
    private val context: Context,
    private val templateCallback: ViewClickListener,
    dataList: List<FontBean>
) : BaseAdapter<FontBean>(dataList), ItemClickHandler.OnItemClickListener<Any> {

    override fun getLayoutRes(position: Int): Int {
        return R.layout.item_font
    }

    override fun onItemClick(view: View?, position: Int, holder: Any) {
        templateCallback.onItemClick(view, position)
    }

    override fun bindItem(holder: ViewHolder, item: FontBean, position: Int) {
        val name = holder.findView<TextView>(R.id.item_font_tv)
        val selectFrame = holder.findView<ImageView>(R.id.item_font_select)
        // Reused holders keep the last row's visibility, so the frame is set both ways on every
        // bind.
        if (item.selected) {
            selectFrame?.visibility = View.VISIBLE
        } else {
            selectFrame?.visibility = View.GONE
        }
        // font is an asset path. The typeface is built again on every bind, and createFromAsset
        // throws if the asset cannot be loaded.
        val typeFace = Typeface.createFromAsset(context.assets, item.font)
        name?.let {
            it.typeface = typeFace
        }
        // Only the text view gets the listener; the selection frame is not clickable.
        holder.bindClickListener(this, R.id.item_font_tv)
    }
}
