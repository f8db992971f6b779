/*
 * Pairs a resource id with a mutable flag marking the selected entry.
 */
package com.lanmeren.getmagic.boost.catalog

data class ShapeMaskBean(val res: Int, var selected: Boolean = false)
