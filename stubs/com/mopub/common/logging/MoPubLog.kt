/*
 * Stand-in for the MoPub ads SDK's log levels (not rebuilt here).
 */
package com.mopub.common.logging

object MoPubLog {
    enum class LogLevel { NONE, INFO, DEBUG }
}
