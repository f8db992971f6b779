/*
 * Robolectric tests check the coin store screen: its balance label, its pack list and what a tap
 * on the first pack does. Payment is answered by PlayBilling.store, and coins are kept under
 * "coin" in the "gold" preferences.
 */
package com.lanmeren.getmagic.boost

import android.content.Context
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import billing.PlayBilling
import com.lanmeren.getmagic.boost.activity.StoreActivity
import com.lanmeren.getmagic.boost.pay.CoinManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class StoreActivityTest {
    private val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("gold", Context.MODE_PRIVATE)

    /**
     * PlayBilling is a single object shared by every test, so a paying store set by one test is
     * reset to unpaid after each.
     */
    @After
    fun unpaid() {
        PlayBilling.store = PlayBilling.Store { false }
    }

    private fun open(): StoreActivity {
        val activity = Robolectric.buildActivity(StoreActivity::class.java).setup().get()
        // Runs posted work so the list has laid out its rows before
        // findViewHolderForAdapterPosition is called.
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    private fun balance(activity: StoreActivity) = activity.findViewById<TextView>(R.id.store_coins).text.toString()

    private fun buyFirstPack(activity: StoreActivity) {
        activity.findViewById<RecyclerView>(R.id.store_rv).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
    }

    @Test
    fun freshInstallShowsZeroAndThePacksAndAnUnpaidPurchaseChangesNothing() {
        val activity = open()
        assertEquals("0", balance(activity))
        assertEquals(3, activity.findViewById<RecyclerView>(R.id.store_rv).adapter!!.itemCount)
        buyFirstPack(activity)
        assertEquals(activity.getString(R.string.purchase_failed), ShadowToast.getTextOfLatestToast())
        assertEquals("0", balance(activity))
        assertEquals(false, prefs.contains("coin"))
    }

    @Test
    fun paidPurchaseAddsThePackCoins() {
        // 1500 coins show as 1.5K; the first pack adds 100, giving 1600 and 1.6K.
        prefs.edit().putInt("coin", 1500).commit()
        PlayBilling.store = PlayBilling.Store { true }
        val activity = open()
        assertEquals("1.5K", balance(activity))
        buyFirstPack(activity)
        assertEquals(1600, prefs.getInt("coin", -1))
        assertEquals("1.6K", balance(activity))
    }

    @Test
    fun coinsAreFormattedInThousandsAndMillions() {
        assertEquals("999", CoinManager.formatCoins(999))
        assertEquals("1.0K", CoinManager.formatCoins(1000))
        // 999_999 / 1000 = 999.999, shown rounded to one decimal as 1000.0K, since the M form
        // starts only at 1_000_000.
        assertEquals("1000.0K", CoinManager.formatCoins(999_999))
        assertEquals("1.0M", CoinManager.formatCoins(1_000_000))
        prefs.edit().putInt("coin", 2_500_000).commit()
        assertEquals("2.5M", CoinManager.formatSavedCoins())
    }
}
