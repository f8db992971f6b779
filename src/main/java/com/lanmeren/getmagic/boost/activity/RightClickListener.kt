package com.lanmeren.getmagic.boost.activity

import android.view.View
import com.lanmeren.getmagic.boost.adapter.TextItem
import org.greenrobot.eventbus.EventBus

internal object RightClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        // Carries only the tag, as in LeftClickListener.
        EventBus.getDefault().post(TextItem("IS_RIGHT"))
    }

}
