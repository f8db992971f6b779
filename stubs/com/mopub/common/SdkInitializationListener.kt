/*
 * Stand-in for the MoPub ads SDK's initialisation callback (not rebuilt here).
 */
package com.mopub.common

interface SdkInitializationListener {
    fun onInitializationFinished()
}
