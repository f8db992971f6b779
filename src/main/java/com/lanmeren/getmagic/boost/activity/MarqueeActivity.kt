/*
 * Lets the user design a scrolling text banner and keeps a live ScrollTextView preview in step
 * with the settings. Typed text and the settings posted on EventBus by the tab pages (ColorItem,
 * FontItem, TextItem) are applied to the view and copied into fields. Those fields are packed into
 * a ScrollTextData for PreviewActivity. The preview button sends it straight away, while the save
 * button goes through a write-permission check, a coin popup, a CoinManager purchase and then
 * onPurchased. Separately, onCreate starts MoPub SDK setup, whose listener creates an
 * interstitial, loads it, shows it as soon as it loads and reloads it after a limited number of
 * failures.
 */
package com.lanmeren.getmagic.boost.activity

import android.Manifest
import android.annotation.TargetApi
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.mopub.common.MoPub
import com.mopub.common.SdkConfiguration
import com.mopub.common.SdkInitializationListener
import com.mopub.common.logging.MoPubLog
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubInterstitial
import com.lanmeren.getmagic.boost.R
import com.lanmeren.getmagic.boost.R.id as ViewIds
import com.lanmeren.getmagic.boost.adapter.ColorItem
import com.lanmeren.getmagic.boost.adapter.FontItem
import com.lanmeren.getmagic.boost.adapter.PageAdapter
import com.lanmeren.getmagic.boost.adapter.ScrollBackgroundAdapter
import com.lanmeren.getmagic.boost.adapter.ScrollTextData
import com.lanmeren.getmagic.boost.adapter.TextItem
import com.lanmeren.getmagic.boost.catalog.ResourceCatalog
import com.lanmeren.getmagic.boost.pay.CoinManager
import com.lanmeren.getmagic.boost.view.IndicatorLineUtil
import com.lanmeren.getmagic.boost.view.ScrollTextView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as its own CoinManager.PayCallback, so purchase results come back to onPurchased. It is
 * also the interstitial's listener, so ad load results reach the onInterstitial methods here.
 */
class MarqueeActivity : AppCompatActivity(), CoinManager.PayCallback, MoPubInterstitial.InterstitialAdListener {
    /**
     * Counts failed interstitial loads; onPause sets it back to 0, so each later run of failures
     * is counted from the start.
     */
    private var interstitialFailCount = 0
    /**
     * Assigned only inside the SDK init listener, so onDestroy checks isInitialized before using
     * it.
     */
    private lateinit var interstitial: MoPubInterstitial
    /**
     * Shared by both preview paths; putExtra on the same keys replaces the previous TYPE and
     * SCROLL_TEXT_DATA each time.
     */
    private lateinit var previewIntent: Intent
    private lateinit var scrollBgAdapter: ScrollBackgroundAdapter
    private val coinHelper: CoinManager = CoinManager()
    private lateinit var popupWindow: PopupWindow
    /**
     * 0 means no background image; a BG_DRAWABLE message with 0 also hides the background list.
     */
    private var bgDrawableId = 0
    /**
     * Holds a color resource id, which is passed to setBackgroundResource, while textColor holds a
     * resolved color int.
     */
    private var bgColor = R.color.color_1
    /**
     * Keeps the last non-blank text typed, starting from the hint string set in onCreate.
     */
    private lateinit var text: String
    private var textColor = 0
    /**
     * Asset file name of the font; the default matches the typeface loaded in onCreate.
     */
    private var fontName = "AbrilFatface-Regular.ttf"
    private var textSize = 22f
    private var leftToRight = true

    /**
     * Maps tab positions 0 to 2 to their icons, for example 1 to text_ic; any other position gets
     * a null icon.
     */
    private fun resolveTabIcon(context: Context, i: Int): Drawable? {
        val iconId = when(i) {
            0 -> R.drawable.color_ic
            1 -> R.drawable.text_ic
            2 -> R.drawable.smile_ic
            else -> return null
        }
        return context.getDrawable(iconId)
    }

    /**
     * Asks the package manager about this app's own package, so the check gives a result on every
     * API level.
     */
    private fun hasWritePermission(): Boolean {
        return packageManager.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, packageName) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Creates the interstitial only once the SDK reports that setup has finished, then starts the
     * first load; onInterstitialLoaded shows it.
     */
    private fun createInitListener(): SdkInitializationListener {
        return object : SdkInitializationListener {
            override fun onInitializationFinished() {
                interstitial = MoPubInterstitial(this@MarqueeActivity, MOPUB_INTERSTITIAL_ID)
                interstitial.setInterstitialAdListener(this@MarqueeActivity)
                interstitial.load()
            }
        }
    }

    /**
     * When no rationale is needed, the permission is requested straight away; otherwise a dialog
     * appears first and only OK requests it, while Cancel leaves the permission unrequested.
     * Request code 2 must match onRequestPermissionsResult.
     */
    @TargetApi(23)
    private fun requestWritePermission() {
        val permissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        var showReason = false
        for (permission in permissions)
            showReason = showReason or shouldShowRequestPermissionRationale(permission)
        if (!showReason) {
            requestPermissions(permissions, 2)
            return
        }
        AlertDialog.Builder(this)
            .setMessage(getString(R.string.using_your_mic_to_record_audio))
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                requestPermissions(permissions, 2)
            }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
            .show()
    }

    /**
     * Configures the SDK with the same ad unit id that the interstitial uses later and logs at
     * INFO level.
     */
    private fun initMoPubSdk() {
        val listener = createInitListener()
        val builder = SdkConfiguration.Builder(MOPUB_INTERSTITIAL_ID)
        builder.withLogLevel(MoPubLog.LogLevel.INFO)
        MoPub.initializeSdk(this, builder.build(), listener)
    }

    /**
     * Each call inflates a new popup and replaces popupWindow. OK starts the purchase and closes
     * the popup, and the result arrives later through onPurchased.
     */
    private fun showCoinPopup() {
        val contentView = LayoutInflater.from(this).inflate(R.layout.cost_coins_pop, null)
        // The popup covers the screen. The true argument makes it focusable, so it takes input
        // until dismissed.
        popupWindow = PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true)
        val okBtn = contentView.findViewById<TextView>(R.id.pop_ok)
        val costText = contentView.findViewById<TextView>(R.id.pop_cost_num)
        val closeBtn = contentView.findViewById<ImageView>(R.id.pop_close)
        costText.text = getString(R.string.cost_d_coins, 50)
        okBtn.setOnClickListener {
            coinHelper.purchase(this, this, 0, 0)
            popupWindow.dismiss()
        }
        closeBtn.setOnClickListener {
            popupWindow.dismiss()
        }
        // Anchored to the root layout and centered, with no offset.
        popupWindow.showAtLocation(findViewById<ConstraintLayout>(ViewIds.cons_layout), Gravity.CENTER, 0, 0)
    }

    /**
     * The ScrollTextData reflects the field values at the time the purchase callback runs, not at
     * the time the popup opened.
     */
    override fun onPurchased(type: Int, value: Int) {
        // Only type 0, the save, is handled here. The preview then opens with TYPE 1, while the
        // preview button uses TYPE 0.
        if (type == 0) {
            val data = ScrollTextData(bgDrawableId, bgColor, text, fontName, textColor, textSize, leftToRight)
            previewIntent.putExtra("TYPE", 1)
            previewIntent.putExtra("SCROLL_TEXT_DATA", data)
            startActivity(previewIntent)
        }
    }

    /**
     * Runs on the main thread because every branch touches views. message.name selects which
     * setting message.selected carries, and unknown names are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onColor(message: ColorItem) {
        when (message.name) {
            "EMOJI" -> {
                // Appends the string resource message.selected to the current scroll text, for
                // example "Hi" followed by that string. It then writes the result into the
                // EditText, whose watcher also updates the view and text.
                findViewById<ScrollTextView>(ViewIds.scroll_text).setText(findViewById<ScrollTextView>(ViewIds.scroll_text).scrollText + getString(message.selected))
                findViewById<EditText>(ViewIds.marquee_enter_text).setText(findViewById<ScrollTextView>(ViewIds.scroll_text).scrollText)
                if (findViewById<ScrollTextView>(ViewIds.scroll_text).scrollText != null)
                    text = findViewById<ScrollTextView>(ViewIds.scroll_text).scrollText!!
            }
            "BG_COLOR" -> {
                bgColor = message.selected
                findViewById<ScrollTextView>(ViewIds.scroll_text).setBackgroundResource(message.selected)
            }
            "BG_DRAWABLE" -> {
                // Non-zero values show the background list and load the backgrounds for that
                // value. The value is stored whatever it is.
                if (message.selected == 0) {
                    findViewById<View>(ViewIds.scroll_bg_rn).visibility = View.GONE
                } else {
                    findViewById<View>(ViewIds.scroll_bg_rn).visibility = View.VISIBLE
                    scrollBgAdapter.setData(ResourceCatalog.BackgroundResolver.getBackgrounds(message.selected))
                }
                bgDrawableId = message.selected
            }
            "TEXT_SIZE" -> {
                // The int from the message is stored and applied as a float size.
                textSize = message.selected.toFloat()
                findViewById<ScrollTextView>(ViewIds.scroll_text).setTextSize(message.selected.toFloat())
            }
            "TEXT_COLOR" -> {
                // Unlike BG_COLOR, this value is used directly as a color int.
                textColor = message.selected
                findViewById<ScrollTextView>(ViewIds.scroll_text).setTextColor(message.selected)
            }
        }
    }

    /**
     * Fields such as text, textColor and previewIntent are set before the click listeners that
     * read them can fire.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_marquee)
        val decorView = window.decorView
        // The layout extends behind the status bar, which is fully transparent.
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        window.statusBarColor = Color.TRANSPARENT
        initMoPubSdk()
        // The guard avoids registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
        text = getString(R.string.hint)
        textColor = ContextCompat.getColor(this, R.color.color1)
        previewIntent = Intent(this, PreviewActivity::class.java)
        findViewById<ImageView>(ViewIds.marquee_back).setOnClickListener {
            onBackPressed()
        }
        findViewById<ImageView>(ViewIds.marquee_preview).setOnClickListener {
            val data = ScrollTextData(bgDrawableId, bgColor, text, fontName, textColor, textSize, leftToRight)
            previewIntent.putExtra("TYPE", 0)
            previewIntent.putExtra("SCROLL_TEXT_DATA", data)
            startActivity(previewIntent)
        }
        // Runtime requests exist only from API 23, so older devices without the permission only
        // get a toast.
        findViewById<View>(ViewIds.marquee_save).setOnClickListener {
            if (hasWritePermission()) {
                showCoinPopup()
            } else if (Build.VERSION.SDK_INT >= 23) {
                requestWritePermission()
            } else {
                Toast.makeText(this, getString(R.string.no_permission_to_write_sd_ard), Toast.LENGTH_LONG).show()
            }
        }
        val viewPager = findViewById<ViewPager2>(ViewIds.marquee_view_pager)
        viewPager.adapter = PageAdapter(this)
        // Swiping is turned off, so pages change only through the tabs.
        viewPager.isUserInputEnabled = false
        TabLayoutMediator(findViewById<TabLayout>(ViewIds.marquee_tablayout), viewPager, TabLayoutMediator.TabConfigurationStrategy { tab, i ->
            tab.icon = resolveTabIcon(this@MarqueeActivity, i)
        }).attach()
        // Posted so the indicator is adjusted after the TabLayout has been laid out and its tabs
        // exist.
        findViewById<TabLayout>(ViewIds.marquee_tablayout).post {
            IndicatorLineUtil.setIndicator(findViewById<TabLayout>(ViewIds.marquee_tablayout), 30, 30)
        }
        findViewById<EditText>(ViewIds.marquee_enter_text).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {}

            override fun beforeTextChanged(sequence: CharSequence?, i: Int, i2: Int, i3: Int) {}

            // The view always mirrors the raw input, blank input included, but text changes only
            // when the input is non-blank. Deleting "Go" one character at a time leaves the view
            // empty while text stays "G".
            override fun onTextChanged(sequence: CharSequence?, i: Int, i2: Int, i3: Int) {
                findViewById<ScrollTextView>(ViewIds.scroll_text).setText(sequence.toString())
                text = if (sequence.toString().trim().isNotEmpty())
                    sequence.toString()
                else
                    text
            }
        })
        val typeface = Typeface.createFromAsset(assets, "AbrilFatface-Regular.ttf")
        findViewById<ScrollTextView>(ViewIds.scroll_text).setTextTypeFace(typeface)
        // Seeded with the backgrounds for value 1 but hidden until a non-zero BG_DRAWABLE arrives.
        scrollBgAdapter = ScrollBackgroundAdapter(ResourceCatalog.BackgroundResolver.getBackgrounds(1))
        findViewById<RecyclerView>(ViewIds.scroll_bg_rn).adapter = scrollBgAdapter
        findViewById<View>(ViewIds.scroll_bg_rn).visibility = View.GONE
    }

    /**
     * Undoes the EventBus registration from onCreate and frees the interstitial only if the SDK
     * listener ever created it.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this)
        if (::interstitial.isInitialized)
            interstitial.destroy()
        MoPub.onDestroy(this)
    }

    /**
     * Only "TEXT_FONT" messages are applied. The font asset name is stored so that the preview
     * data uses the same font as the live view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFont(message: FontItem) {
        val it = message.message
        if (it == "TEXT_FONT") {
            fontName = message.font
            val typeface = Typeface.createFromAsset(assets, message.font)
            findViewById<ScrollTextView>(ViewIds.scroll_text).setTextTypeFace(typeface)
        }
    }

    override fun onInterstitialClicked(interstitial: MoPubInterstitial?) {}

    override fun onInterstitialDismissed(interstitial: MoPubInterstitial?) {}

    override fun onInterstitialFailed(interstitial: MoPubInterstitial?, errorCode: MoPubErrorCode?) {
        // Retry loading a limited number of times
        interstitialFailCount++
        if (interstitialFailCount < 5)
            // With a limit of 5, at most one first load and four retries are made before onPause
            // resets the count.
            this.interstitial.load()
    }

    /**
     * Shows the ad as soon as it loads, with no further condition.
     */
    override fun onInterstitialLoaded(interstitial: MoPubInterstitial?) {
        this.interstitial.show()
    }

    override fun onInterstitialShown(interstitial: MoPubInterstitial?) {}

    /**
     * Only "IS_LEFT" and "IS_RIGHT" change the direction, and both the field and the view are
     * updated so the preview data matches.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessage(messageEvent: TextItem) {
        when (messageEvent.text) {
            "IS_LEFT" -> {
                leftToRight = true
                findViewById<ScrollTextView>(ViewIds.scroll_text).setLeftToRight(true)
            }
            "IS_RIGHT" -> {
                leftToRight = false
                findViewById<ScrollTextView>(ViewIds.scroll_text).setLeftToRight(false)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        interstitialFailCount = 0

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Only request code 2, the one requestWritePermission uses, is handled; other codes are
        // ignored.
        if (requestCode == 2) {
            var granted = 0
            for (result in grantResults)
                // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so OR-ing the results
                // leaves 0 only when every result was granted. An empty grantResults means the
                // request was cancelled, so it does not open the popup.
                granted = granted or result
            if (grantResults.isNotEmpty() && granted == 0)
                showCoinPopup()
            else
                Toast.makeText(this, getString(R.string.no_permission), Toast.LENGTH_LONG).show()
        }
    }

    companion object {
        /**
         * Used both to configure the SDK and to create the interstitial.
         */
        private const val MOPUB_INTERSTITIAL_ID = "YOUR_MOPUB_AD_UNIT_ID"
    }
}
