package com.lanmeren.getmagic.boost.adapter

/**
 * selected holds the Int as given; no range is checked.
 */
class ColorItem(val name: String, val selected: Int)
