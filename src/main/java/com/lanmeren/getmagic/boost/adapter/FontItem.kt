package com.lanmeren.getmagic.boost.adapter

/**
 * Holder only; message and font are kept unchanged and may be empty.
 */
class FontItem(val message: String, val font: String)
