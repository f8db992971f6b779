/*
 * Stand-in for the MoPub ads SDK's error codes (not rebuilt here).
 */
package com.mopub.mobileads

enum class MoPubErrorCode { NO_FILL }
