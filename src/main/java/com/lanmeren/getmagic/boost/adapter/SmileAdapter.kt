/*
 * Lists ShapeMaskBean entries as text rows, frames the selected one, and passes taps on the text
 * to a ViewClickListener with the row position.
 */
package com.lanmeren.getmagic.boost.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lanmeren.getmagic.boost.R
import com.lanmeren.getmagic.boost.catalog.ShapeMaskBean
import com.lanmeren.getmagic.boost.pay.ViewClickListener

/**
 * Here res is a string resource id shown as text. The context is used only for that lookup.
 */
class SmileAdapter(
    private val context: Context,
    private val templateCallback: ViewClickListener,
    dataList: List<ShapeMaskBean>
) : BaseAdapter<ShapeMaskBean>(dataList), ItemClickHandler.OnItemClickListener<Any> {

    override fun getLayoutRes(position: Int): Int {
        return R.layout.item_smile
    }

    override fun onItemClick(view: View?, position: Int, holder: Any) {
        templateCallback.onItemClick(view, position)
    }

    override fun bindItem(holder: ViewHolder, item: ShapeMaskBean, position: Int) {
        val name = holder.findView<TextView>(R.id.item_smile_text)
        val selectFrame = holder.findView<ImageView>(R.id.item_smile_select)
        // Visibility is set in both branches because holders are recycled between rows.
        if (item.selected) {
            selectFrame?.visibility = View.VISIBLE
        } else {
            selectFrame?.visibility = View.GONE
        }
        name?.let {
            // getString throws Resources.NotFoundException if res is not a string resource id.
            it.text = context.getString(item.res)
        }
        // Each bind makes a new handler with the current position, replacing the earlier listener
        // on the text view.
        holder.bindClickListener(this, R.id.item_smile_text)
    }
}
