/*
 * Holds a font name with a mutable flag marking the selected list entry.
 */
package com.lanmeren.getmagic.boost.catalog

data class FontBean(val font: String, var selected: Boolean = false)
