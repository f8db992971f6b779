/*
 * Holds serializable settings for one scrolling-text display. textColor has no default, so every
 * caller must supply it.
 */
package com.lanmeren.getmagic.boost.adapter

import com.lanmeren.getmagic.boost.R
import java.io.Serializable

data class ScrollTextData(
    val shapeMask: Int = 0,
    val bgColor: Int = R.color.color_1,
    val text: String = "",
    val font: String = "",
    val textColor: Int,
    val textSize: Float = 22f,
    val scrollDirection: Boolean = true
) : Serializable
