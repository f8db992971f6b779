package com.lanmeren.getmagic.boost

object AppConfig {
    /**
     * The balance of a fresh install. It stays below the 50 coins a save costs.
     */
    fun defaultCoins(): Int {
        return 0
    }
}
