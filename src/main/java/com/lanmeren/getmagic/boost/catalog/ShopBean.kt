/*
 * Holds a coin count with gold and sku strings, and all three fields are read-only.
 */
package com.lanmeren.getmagic.boost.catalog

data class ShopBean(val coins: Int, val gold: String, val sku: String)
