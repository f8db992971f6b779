/*
 * Stand-in for the Google Play billing service, which can't be reached here: it is not rebuilt.
 * Every purchase answers unpaid. Only a test may hand it another Store.
 */
package billing

import com.lanmeren.getmagic.boost.pay.Named

object PlayBilling {
    /** Answers whether a product was paid for. */
    fun interface Store {
        fun pay(product: Named): Boolean
    }

    var store = Store { false }

    fun purchase(product: Named, listener: (paid: Boolean) -> Unit) {
        listener(store.pay(product))
    }
}
