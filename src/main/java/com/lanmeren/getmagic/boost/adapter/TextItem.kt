package com.lanmeren.getmagic.boost.adapter

/**
 * Holder only; the text is returned exactly as passed.
 */
class TextItem(private val msg: String) {
    fun getText(): String {
        return msg
    }
}
