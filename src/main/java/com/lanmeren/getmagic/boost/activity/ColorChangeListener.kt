package com.lanmeren.getmagic.boost.activity

import com.lanmeren.getmagic.boost.adapter.ColorItem
import com.lanmeren.getmagic.boost.view.ColorSeekBar
import org.greenrobot.eventbus.EventBus

class ColorChangeListener internal constructor() : ColorSeekBar.OnColorChangeListener {
    override fun onColorChangeListener(color: Int) {
        // RightClickListener uses the same tag, but EventBus routes ColorItem and TextItem by
        // type.
        EventBus.getDefault().post(ColorItem("IS_RIGHT", color))
    }

}
