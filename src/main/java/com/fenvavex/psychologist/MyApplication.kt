/*
 * Starts app-wide services at launch. It stores the application for the static getInstance,
 * registers AppManager for activity lifecycle callbacks, and runs the OkGo and Umeng setup.
 */
package com.fenvavex.psychologist

import android.app.Application
import app.init.AppInitializer
import core.lib.common.AppManager

class MyApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        registerActivityLifecycleCallbacks(AppManager.getInstance())
        AppInitializer.configureOkGo(this)
        AppInitializer.initUmeng(this)
    }

    companion object {
        private var instance: MyApplication? = null

        @JvmStatic
        fun getInstance(): MyApplication? = instance
    }
}
