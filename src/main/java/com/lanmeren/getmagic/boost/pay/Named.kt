/*
 * Something with a name, a label and an id.
 */
package com.lanmeren.getmagic.boost.pay

interface Named {
    fun getName(): String

    fun getLabel(): String

    fun getId(): String
}
