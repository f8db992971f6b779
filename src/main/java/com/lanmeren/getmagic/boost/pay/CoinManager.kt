/*
 * Keeps a coin balance in the "gold" preferences under "coin". purchase charges a fixed 50 coins,
 * or sends the user to the store when the balance is too low. The companion reads the saved
 * balance and shortens it for display. Both read paths fall back to AppConfig.defaultCoins() when
 * nothing is saved yet.
 */
package com.lanmeren.getmagic.boost.pay

import android.content.Context
import android.content.Intent
import android.widget.Toast
import com.lanmeren.getmagic.boost.App
import com.lanmeren.getmagic.boost.AppConfig
import com.lanmeren.getmagic.boost.activity.StoreActivity
import java.text.DecimalFormat

class CoinManager {
    private var coins = 0

    fun purchase(context: Context, callback: PayCallback, type: Int, value: Int) {
        val sharedPreferences = context.getSharedPreferences("gold", Context.MODE_PRIVATE)
        // The balance is re-read from preferences on every call, so the field always matches the
        // saved value before the check.
        coins = sharedPreferences.getInt("coin", AppConfig.defaultCoins())
        // Any balance below the 50-coin price opens StoreActivity, leaves the balance unchanged
        // and skips the callback.
        if (coins < 50) {
            val store = Intent(context, StoreActivity::class.java)
            context.startActivity(store)
            Toast.makeText(
                context,
                "Not enough coins, would you like to get more?",
                Toast.LENGTH_SHORT
            ).show()
        } else {
            coins -= 50 // 执行付款后剩余积分
            // The callback runs before the new balance is written: for example, 120 coins is saved
            // as 70 after onPurchased returns.
            callback.onPurchased(type, value)
            // 更新积分
            sharedPreferences.edit().putInt("coin", coins).apply()
        }
    }

    interface PayCallback {
        fun onPurchased(type: Int, value: Int)
    }

    companion object {
        fun formatSavedCoins(): String {
            val prefs = App.appContext.getSharedPreferences("gold", Context.MODE_PRIVATE)
            val coins = prefs.getInt("coin", AppConfig.defaultCoins())
            return formatCoins(coins)
        }

        fun formatCoins(coins: Int): String {
            val decimalFormat = DecimalFormat()
            // Values below 1000 are shown as they are. Larger values are scaled to thousands with
            // one decimal, and switch to millions once the thousands reach 1000: 1500 gives
            // "1.5K", and 2500000 gives 2500 and then "2.5M".
            if (coins < 1000) {

                return coins.toString()
            } else {

                var n = coins.toDouble() / 1000.0
                val pattern: String
                if (n - 1000 >= 0) {
                    pattern = "0.0M"
                    n /= 1000.0
                } else {
                    pattern = "0.0K"
                }
                decimalFormat.applyPattern(pattern)
                return decimalFormat.format(n)
            }
        }
    }
}
