/*
 * Turns size SeekBar movement into ColorItem events tagged TEXT_SIZE on the default EventBus,
 * while touch start and stop do nothing.
 */
package com.lanmeren.getmagic.boost.activity

import android.widget.SeekBar
import com.lanmeren.getmagic.boost.adapter.ColorItem
import org.greenrobot.eventbus.EventBus

class SizeChangeListener internal constructor() : SeekBar.OnSeekBarChangeListener {
    /**
     * Fires whatever fromUser says, so progress 0 yields 14 and progress 10 yields 24.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // progress is offset so the smallest text size is 14
        EventBus.getDefault().post(ColorItem("TEXT_SIZE", (progress + 14)))
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
    }
}
