/*
 * Posts a TextItem tagged IS_LEFT on the default EventBus on each click, ignoring the clicked
 * view.
 */
package com.lanmeren.getmagic.boost.activity

import android.view.View
import com.lanmeren.getmagic.boost.adapter.TextItem
import org.greenrobot.eventbus.EventBus

internal object LeftClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        EventBus.getDefault().post(TextItem("IS_LEFT"))
    }
}
