/*
 * Stand-in for the MoPub ads SDK (an ad service, not rebuilt here): only the members this app
 * calls. It behaves as a network that has no ad: initialisation finishes, loads fail.
 */
package com.mopub.common

import android.app.Activity
import android.content.Context
import android.util.Log

object MoPub {
    fun initializeSdk(context: Context, configuration: SdkConfiguration, listener: SdkInitializationListener?) {
        Log.i("MoPub", "initialized for ${configuration.adUnitId}")
        listener?.onInitializationFinished()
    }

    fun onDestroy(activity: Activity) {
        Log.i("MoPub", "destroyed with ${activity.localClassName}")
    }
}
