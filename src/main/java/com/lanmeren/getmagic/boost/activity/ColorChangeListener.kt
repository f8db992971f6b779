/*
 * Relays each color picked on the ColorSeekBar to the default EventBus as a ColorItem tagged
 * TEXT_COLOR.
 */
package com.lanmeren.getmagic.boost.activity

import com.lanmeren.getmagic.boost.adapter.ColorItem
import com.lanmeren.getmagic.boost.view.ColorSeekBar
import org.greenrobot.eventbus.EventBus

class ColorChangeListener internal constructor() : ColorSeekBar.OnColorChangeListener {
    override fun onColorChangeListener(color: Int) {
        EventBus.getDefault().post(ColorItem("TEXT_COLOR", color))
    }

}
