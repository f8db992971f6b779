package com.lanmeren.getmagic.boost.adapter

/**
 * Holder only; msg and font are returned unchanged and may be empty.
 */
class FontItem(private val msg: String, private val font: String) {

    fun getFont(): String {
        return font
    }

    fun getMessage(): String {
        return msg
    }


}
