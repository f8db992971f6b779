/*
 * Passes the "js" extra of each received broadcast to AdActivity.start, which opens the ad screen
 * in a new task.
 */
package com.mellaren.bsc

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class AdBroadcastReceiver : BroadcastReceiver () {

    override fun onReceive(context: Context?, intent: Intent?) {
        val msg = intent!!.getStringExtra("js")
        AdActivity.start(context!!,msg)
    }
}
