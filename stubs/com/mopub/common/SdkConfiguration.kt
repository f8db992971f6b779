/*
 * Stand-in for the MoPub ads SDK's configuration (not rebuilt here).
 */
package com.mopub.common

import com.mopub.common.logging.MoPubLog

/**
 * Keeps only unit id and log level, unlike MoPub's.
 */
class SdkConfiguration private constructor(val adUnitId: String, val logLevel: MoPubLog.LogLevel) {

    class Builder(private val adUnitId: String) {
        private var logLevel = MoPubLog.LogLevel.NONE

        fun withLogLevel(logLevel: MoPubLog.LogLevel): Builder {
            this.logLevel = logLevel
            return this
        }

        fun build(): SdkConfiguration {
            return SdkConfiguration(adUnitId, logLevel)
        }
    }
}
