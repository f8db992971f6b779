package com.lanmeren.getmagic.boost.adapter

class ColorItem(private val msg: String, private val selected: Int) {

    fun getName(): String {
        return msg
    }

    /**
     * Returns the stored Int as given; no range is checked.
     */
    fun isSelected(): Int {
        return selected
    }
}
