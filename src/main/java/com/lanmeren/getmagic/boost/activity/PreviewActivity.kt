/*
 * Shows a ScrollTextData full screen, and for TYPE 1 also records the screen. The data arrives as
 * a serialized extra and is copied onto a ScrollTextView, with a list of background drawables
 * shown when a mask was chosen. For a recording, binding ScreenRecordService hands the service to
 * the shared ScreenRecordController, which then asks for capture permission. A granted answer in
 * onActivityResult starts the recording, and the controller's callbacks show the timer and the
 * stop button. Because the controller is shared, this screen adds and removes itself as a listener
 * and clears the service it set.
 */
package com.lanmeren.getmagic.boost.activity

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Typeface
import android.os.Bundle
import android.os.IBinder
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.lanmeren.getmagic.boost.R
import com.lanmeren.getmagic.boost.adapter.ScrollBackgroundAdapter
import com.lanmeren.getmagic.boost.adapter.ScrollTextData
import com.lanmeren.getmagic.boost.catalog.ResourceCatalog
import com.lanmeren.getmagic.boost.video.ScreenMetrics
import com.lanmeren.getmagic.boost.video.ScreenRecordController
import com.lanmeren.getmagic.boost.video.ScreenRecordService
import com.lanmeren.getmagic.boost.view.ScrollTextView

/**
 * Shows the marquee full screen. TYPE 1 (a paid save) also records it as a video.
 */
class PreviewActivity : AppCompatActivity(), ScreenRecordController.RecordListener {
    /**
     * True only when bindService succeeded, so onDestroy stops, unbinds and clears the service
     * only for a recording preview that really bound.
     */
    private var bound = false

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            // The cast only holds while the service runs in this process and returns its
            // LocalBinder. The service is handed over before the permission request, so it is
            // already set when the answer reaches onActivityResult.
            ScreenRecordController.setService((binder as ScreenRecordService.LocalBinder).getService())
            ScreenRecordController.requestPermission(this@PreviewActivity, RECORD_REQUEST_CODE)
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            // Drops the shared reference when the binding is lost, so the controller does not keep
            // a service that is gone.
            ScreenRecordController.setService(null)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_preview)
        // The extra must be present: a missing one makes this cast throw and the screen fails to
        // open.
        val data = intent.getSerializableExtra("SCROLL_TEXT_DATA") as ScrollTextData
        val scrollText = findViewById<ScrollTextView>(R.id.preview_text)
        scrollText.setBackgroundResource(data.bgColor)
        scrollText.setText(data.text)
        // The font is an asset path, like the names in ResourceCatalog.fontItems, and
        // createFromAsset throws if no such asset exists.
        scrollText.setTextTypeFace(Typeface.createFromAsset(assets, data.font))
        scrollText.setTextColor(data.textColor)
        scrollText.setTextSize(data.textSize)
        scrollText.setLeftToRight(data.scrollDirection)
        // A mask of 0 means no mask. Mask n picks background group n through getBackgrounds, which
        // reads groups[n - 1], so 2 shows the second group of three drawables.
        if (data.shapeMask != 0) {
            val backgrounds = findViewById<RecyclerView>(R.id.preview_bg_rv)
            backgrounds.adapter = ScrollBackgroundAdapter(ResourceCatalog.BackgroundResolver.getBackgrounds(data.shapeMask))
            backgrounds.visibility = View.VISIBLE
        }
        // A missing TYPE reads as 0, so only an explicit 1 records.
        if (intent.getIntExtra("TYPE", 0) == 1) {
            // The service copies the screen size when it is created, so the metrics come first.
            ScreenMetrics.loadMetrics(this)
            // Registered before binding, so the callbacks of this recording reach this screen.
            ScreenRecordController.addListener(this)
            findViewById<View>(R.id.preview_stop).setOnClickListener {
                ScreenRecordController.stopRecordingWithResult(this)
            }
            // BIND_AUTO_CREATE creates the service if it is not running.
            bound = bindService(Intent(this, ScreenRecordService::class.java), connection, BIND_AUTO_CREATE)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results for other request codes are ignored.
        if (requestCode != RECORD_REQUEST_CODE) {
            return
        }
        if (resultCode == Activity.RESULT_OK) {
            ScreenRecordController.startRecording(resultCode, data)
        } else {
            Toast.makeText(this, R.string.no_permission, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Makes the timer and the stop button visible once recording has started.
     */
    override fun onStarted() {
        findViewById<View>(R.id.preview_time).visibility = View.VISIBLE
        findViewById<View>(R.id.preview_stop).visibility = View.VISIBLE
    }

    /**
     * Called every second with the elapsed time.
     */
    override fun onElapsedTime(elapsedTime: String?) {
        findViewById<TextView>(R.id.preview_time).text = elapsedTime
    }

    /**
     * Any message from the controller hides the stop button and shows its text.
     */
    override fun onMessage(message: String?) {
        findViewById<View>(R.id.preview_stop).visibility = View.GONE
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (bound) {
            // Stops while the service is still bound and set, and only then drops the binding and
            // the shared reference.
            ScreenRecordController.stopRecordingWithResult(this)
            unbindService(connection)
            ScreenRecordController.setService(null)
        }
        // Runs whether or not this screen bound, so the shared controller keeps no listener
        // pointing at a destroyed activity.
        ScreenRecordController.removeListener(this)
    }

    companion object {
        /**
         * Only has to match the check in onActivityResult.
         */
        private const val RECORD_REQUEST_CODE = 1
    }
}
