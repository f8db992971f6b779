/*
 * Shows a list of image resource ids, one image per row, with no click handling. Items arrive as
 * Any and are read as numbers.
 */
package com.lanmeren.getmagic.boost.adapter

import android.widget.ImageView
import com.lanmeren.getmagic.boost.R

class ScrollBackgroundAdapter(dataList: List<Any>) : BaseAdapter<Any>(dataList) {


    override fun getLayoutRes(position: Int): Int {
        return R.layout.item_scroll_bg
    }

    protected fun bindImageResource(holder: ViewHolder, item: Int, position: Int) {
        val iv = holder.findView<ImageView>(R.id.item_scroll_iv)
        iv?.let {
            it.setImageResource(item)
        }
    }

    override fun bindItem(holder: ViewHolder, item: Any, position: Int) {
        // A non-Number item throws ClassCastException. Any other numeric type is converted by
        // toInt before use.
        bindImageResource(holder, (item as Number).toInt(), position)
    }
}
