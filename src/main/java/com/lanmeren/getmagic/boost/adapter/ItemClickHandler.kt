/*
 * Turns a plain view click into an item click carrying the position and holder captured when the
 * handler was made. setOnItemClickListener must run before any click, or the lateinit field
 * throws.
 */
package com.lanmeren.getmagic.boost.adapter

import android.view.View

class ItemClickHandler(private var position: Int, private var holder: Any) : View.OnClickListener {

    lateinit var mOnClickListener: OnItemClickListener<Any>

    fun setOnItemClickListener(mOnClickListener: OnItemClickListener<Any>) {
        this.mOnClickListener = mOnClickListener
    }

    override fun onClick(v: View?) {
        mOnClickListener.onItemClick(v, position, holder)
    }


    interface OnItemClickListener<T> {
        fun onItemClick(view: View?, position: Int, holder: T)
    }
}
