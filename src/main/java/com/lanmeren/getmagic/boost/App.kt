package com.lanmeren.getmagic.boost

import android.app.Application
import android.content.Context
import android.content.Intent
import com.lanmeren.getmagic.boost.activity.StoreActivity
import com.thunder.mylibrary.Sbc

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        appContext = this
        // The ad message screen's store button comes back here to open the coin store.
        Sbc.onNativeListener = object : Sbc.OnNativeListener {
            override fun onStoreToShow() {
                startActivity(Intent(this@App, StoreActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
        }
    }

    companion object {
        lateinit var appContext: Context
    }
}
