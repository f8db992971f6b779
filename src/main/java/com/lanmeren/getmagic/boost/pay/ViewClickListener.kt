/*
 * Reports a click on a view at a list position.
 */
package com.lanmeren.getmagic.boost.pay

import android.view.View

interface ViewClickListener {
    fun onItemClick(view: View?, position: Int)
}
