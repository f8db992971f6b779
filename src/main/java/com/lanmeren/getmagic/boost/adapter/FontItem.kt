package com.lanmeren.getmagic.boost.adapter

/**
 * Holder only; msg and font are returned unchanged and may be empty.
 */
class FontItem(val message: String, val font: String)
