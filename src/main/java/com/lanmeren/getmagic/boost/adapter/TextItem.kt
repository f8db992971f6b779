package com.lanmeren.getmagic.boost.adapter

/**
 * Holder only; the text is kept exactly as passed.
 */
class TextItem(val text: String)
