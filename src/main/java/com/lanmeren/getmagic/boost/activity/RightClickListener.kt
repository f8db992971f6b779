package com.lanmeren.getmagic.boost.activity

import android.view.View
import com.lanmeren.getmagic.boost.adapter.TextItem
import org.greenrobot.eventbus.EventBus

internal object RightClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        // Tag-only TextItem. ColorChangeListener also posts "IS_RIGHT", but as a ColorItem.
        EventBus.getDefault().post(TextItem("IS_RIGHT"))
    }

}
