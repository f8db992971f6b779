package com.lanmeren.getmagic.boost.adapter

/**
 * Holder only; the text is returned exactly as passed.
 */
class TextItem(val text: String)
