/*
 * Exposes a product's id, pay key and pack name through Named: getName returns the key and
 * getLabel returns the pack name.
 */
package com.lanmeren.getmagic.boost.pay

class PayProduct(
    private val id: String,
    private val payKey: String,
    private val packName: String
) : Named {
    override fun getName(): String {
        return payKey
    }

    override fun getLabel(): String {
        return packName
    }

    override fun getId(): String {
        return id
    }
}
