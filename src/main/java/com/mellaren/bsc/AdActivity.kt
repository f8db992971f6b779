/*
 * Turns a JSON string from the "js" extra into one ad screen. A type of 0 or below hands off to
 * Sbc's interstitial and closes, type 11 loads or shows a rewarded video keyed by "gud" and
 * closes, and other types render a native ad topped by an order-result message. If no native ad
 * renders, a built-in coin promotion is shown instead. The "iaftern" value decides whether the
 * interstitial fires right after layout or inside finish, and both checks read
 * shouldShowInterstitial, which the type switch sets. Any exception during setup just closes the
 * activity.
 */
package com.mellaren.bsc

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.thunder.mylibrary.R
import com.thunder.mylibrary.Sbc

class AdActivity : Activity() {

    /**
     * Set to true only for types 1, 2 and 4; onCreate and finish both read it to decide whether an
     * interstitial shows.
     */
    private var shouldShowInterstitial = false
    /**
     * A value of 1 shows the interstitial at the end of onCreate, and any other value defers it to
     * finish.
     */
    private var interstitialAfter = 1


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mopub_ad)


        val json = intent.getStringExtra("js")


        // A missing or empty payload closes the screen before any parsing.
        if (TextUtils.isEmpty(json)) {
            finish()
            return
        }

        try {
            val obj = JSON.parseObject(json)
            val type = obj.getIntValue("type")// <= 0 interstitial only ; 11 rewarded video ; others show a message popup
            // fastjson's getIntValue yields 0 for an absent key, so a payload without "iaftern"
            // defers the interstitial to finish.
            interstitialAfter = obj.getIntValue("iaftern")
            val msg = obj.getString("message")
            val title = obj.getString("title")
            val gud = obj.getString("gud")
            // This finish runs while shouldShowInterstitial is still false, so finish adds no
            // second interstitial.
            if (type <= 0) {
                Sbc.showInterstitial()
                finish()
                return
            }

            //******************************* video ***************************************

            if (type == 11) {
                val loadOrShow = obj.getIntValue("l_or_s")

                // 0, which is also the result of a missing "l_or_s", only preloads the video; any
                // other number shows it.
                if (loadOrShow == 0) {
                    Sbc.loadRewardedVideo(gud)
                } else {
                    Sbc.showRewardedVideo(gud)
                }

                finish()
                return
            }


            val flNativeAd = findViewById<FrameLayout>(R.id.fl_mopub_ad_native_container)

            // A false result means no native ad was placed, so the fallback layout goes into the
            // same container.
            if(!Sbc.renderNativeAd(flNativeAd, true)) {

                // attachToRoot is true, so the inflated views are in the hierarchy and the
                // findViewById calls below can find them.
                val content = LayoutInflater.from(activityContext).inflate(R.layout.mopub_ad_native_content_message, flNativeAd, true)

                //no ad to load , show self define ad

                val im = findViewById<ImageView>(R.id.iv_mopub_ad_native_main)
                im.setImageResource(R.drawable.coins_ads_ic)
                val ic = findViewById<ImageView>(R.id.iv_mopub_ad_native_icon)
                ic.setImageResource(R.drawable.gold_coins_ic)
                val tt = findViewById<TextView>(R.id.tv_mopub_ad_native_title)
                tt.text = "Get More Coins"
                val tx = findViewById<TextView>(R.id.tv_mopub_ad_native_text)
                tx.text = "Get Real Fans. Fast, Safe and Secure Service"
                val bt = findViewById<View>(R.id.btn_mopub_native_ad_install)

                // Both the install button and the whole fallback card only close the screen.
                bt.setOnClickListener({
                    finish()
                })

                content.setOnClickListener({
                    finish()
                })
            }


            //prepare the content

            val bc = findViewById<ImageView>(R.id.iv_mopub_ad_native_close)

            bc.setOnClickListener {
                finish()
            }

            val lc = findViewById<LinearLayout>(R.id.ll_mopub_ad_native_top_message_container)
            val ic = findViewById<ImageView>(R.id.iv_mopub_ad_native_top_small_icon)

            val tt = findViewById<TextView>(R.id.tv_mopub_ad_native_top_title)
            val topNumber = findViewById<TextView>(R.id.tv_mopub_ad_native_top_number)

            val bo = findViewById<Button>(R.id.btn_mopub_ad_native_ad_center)

            shouldShowInterstitial = false
            // Types 1, 2 and 4 are purchase results that request an interstitial, 5 shows the same
            // kind of line without one, 3 and 10 replace the message row with msg, and any other
            // type closes at once.
            when (type) {

                1 -> {

                    shouldShowInterstitial = true
                    if(TextUtils.isEmpty(title)){
                        topNumber.text = "ORDER SUCCESS"
                    }else{
                        topNumber.text = title
                    }

                    val t = "Likes +" + msg;
                    showMessageLine(t, lc, tt)
                    ic.setImageResource(R.drawable.popup_heart_buy_ic)

                }


                2 -> {

                    shouldShowInterstitial = true
                    if(TextUtils.isEmpty(title)){
                        topNumber.text = "ORDER SUCCESS"
                    }else{
                        topNumber.text = title
                    }

                    val t = "Coins +" + msg
                    showMessageLine(t, lc, tt)
                    ic.setImageResource(R.drawable.popup_coins_buy_ic)
                }

                3 -> {
                    tt.text = msg
                    lc.visibility = View.GONE
                    ic.setImageResource(R.drawable.failed_purchase_ic)
                }

                10 -> {
                    tt.text = msg
                    lc.visibility = View.GONE

                    // Only type 10 shows the center button, which notifies the store listener when
                    // one is registered.
                    bo.visibility = View.VISIBLE
                    bo.setOnClickListener({
                        val nativeListener = Sbc.onNativeListener
                        if(nativeListener != null){
                            nativeListener.onStoreToShow()
                        }
                        finish()
                    })

                }

                4 -> {
                    shouldShowInterstitial = true
                    if(TextUtils.isEmpty(title)){
                        topNumber.text = "ORDER SUCCESS"
                    }else{
                        topNumber.text = title
                    }

                    val t = "Followers +" + msg;
                    showMessageLine(t, lc, tt)
                    ic.setImageResource(R.drawable.popup_follow_buy_ic)
                }

                5 -> {
                    if(TextUtils.isEmpty(title)){
                        topNumber.text = "CHECK SUCCESS"
                    }else{
                        topNumber.text = title
                    }

                    val t = "Coins +" + msg
                    showMessageLine(t, lc, tt)
                    ic.setImageResource(R.drawable.popup_coins_buy_ic)
                }

                else -> finish()
            }


            // With "iaftern" 1 and type 1, the interstitial shows here, and finish skips it
            // because its check needs a value other than 1.
            if (interstitialAfter == 1 && shouldShowInterstitial) {
                Sbc.showInterstitial()
            }

        } catch (e: Exception) {
            // A malformed JSON string or a failed view lookup ends the screen without showing
            // anything.
            finish()
            return
        }


    }

    /**
     * Hides the message row when the text after the first "+" is exactly "v": msg "v" gives "Coins
     * +v" and an empty row, while msg "50" shows "Coins +50".
     */
    private fun showMessageLine(s: String, lc: LinearLayout, tt: TextView) {
        if (TextUtils.equals("v", s.substringAfter("+"))) {
            lc.visibility = View.GONE
        } else {
            tt.text = s
        }
    }

    val activityContext: Context
        get() = this@AdActivity

    /**
     * With "iaftern" 0 and type 2, closing by any button or by the close icon shows the
     * interstitial first.
     */
    override fun finish() {

        if(shouldShowInterstitial && interstitialAfter!=1)
            Sbc.showInterstitial()

        super.finish()
    }

    companion object {
        @JvmStatic
        fun start(ctx: Context, msg: String) {
            val intent = Intent(ctx, AdActivity::class.java)
            intent.putExtra("js", msg)
            // The receiver starts it from outside any activity, which needs a task of its own.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            ctx.startActivity(intent)
        }
    }


}
