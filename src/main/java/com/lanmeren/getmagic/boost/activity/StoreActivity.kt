/*
 * Sells coin packs. Each of the three PACKS is a row, and tapping a row starts a Play billing
 * purchase of its sku. A paid purchase adds the pack's coins to the int "coin" in the "gold"
 * preferences and redraws the balance label from CoinManager. A failed purchase only shows a
 * toast.
 */
package com.lanmeren.getmagic.boost.activity

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import billing.PlayBilling
import com.lanmeren.getmagic.boost.AppConfig
import com.lanmeren.getmagic.boost.R
import com.lanmeren.getmagic.boost.adapter.BaseAdapter
import com.lanmeren.getmagic.boost.adapter.ItemClickHandler
import com.lanmeren.getmagic.boost.catalog.ShopBean
import com.lanmeren.getmagic.boost.pay.CoinManager
import com.lanmeren.getmagic.boost.pay.PayProduct

/**
 * The coin store: the saved balance and the coin packs, bought through Play billing.
 */
class StoreActivity : AppCompatActivity(), ItemClickHandler.OnItemClickListener<Any> {

    /**
     * Shows the balance before the list is built, so the label is filled when the screen first
     * appears.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_store)
        showBalance()
        // Every row uses the same layout, and positions line up with PACKS.
        findViewById<RecyclerView>(R.id.store_rv).adapter = object : BaseAdapter<ShopBean>(PACKS) {
            override fun getLayoutRes(position: Int): Int {
                return R.layout.item_shop
            }

            override fun bindItem(holder: ViewHolder, item: ShopBean, position: Int) {
                holder.findView<TextView>(R.id.item_shop_coins)?.text = getString(R.string.coins_d, item.coins)
                holder.findView<TextView>(R.id.item_shop_price)?.text = item.gold
                // Routes a tap on the row to onItemClick with that row's position.
                holder.bindClickListener(this@StoreActivity, R.id.item_shop)
            }
        }
    }

    override fun onItemClick(view: View?, position: Int, holder: Any) {
        // The position indexes PACKS directly, so the list and PACKS must stay in the same order.
        val pack = PACKS[position]
        // The sku is used for both the id and the name, and the title is the same coins text the
        // row shows.
        PlayBilling.purchase(PayProduct(pack.sku, pack.sku, getString(R.string.coins_d, pack.coins))) { paid ->
            if (paid) {
                val prefs = getSharedPreferences("gold", Context.MODE_PRIVATE)
                // Reads, adds and writes back. With no saved value the balance starts at
                // AppConfig.defaultCoins(), 0, so buying the 550 pack stores 550, and a second buy
                // stores 1100.
                prefs.edit().putInt("coin", prefs.getInt("coin", AppConfig.defaultCoins()) + pack.coins).apply()
                showBalance()
            } else {
                Toast.makeText(this, R.string.purchase_failed, Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun showBalance() {
        // The label text comes from CoinManager rather than from the value written above.
        findViewById<TextView>(R.id.store_coins).text = CoinManager.formatSavedCoins()
    }

    companion object {
        /**
         * Each pack is coins, display price and sku, in that order.
         */
        private val PACKS = listOf(
            ShopBean(100, "$0.99", "coins_100"),
            ShopBean(550, "$4.99", "coins_550"),
            ShopBean(1200, "$9.99", "coins_1200")
        )
    }
}
