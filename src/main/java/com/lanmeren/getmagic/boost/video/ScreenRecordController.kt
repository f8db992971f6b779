/*
 * Routes screen-recording requests from activities to the one ScreenRecordService registered
 * through setService, and passes the service's events on to registered listeners. Each entry point
 * does nothing below Lollipop, when no service is set, or while a recording runs.
 * requestPermission either restarts recording on a projection the service already holds or opens
 * the system capture prompt. startRecording then takes a result code and Intent of the kind that
 * prompt returns and builds the projection from them. The service calls the notify methods, which
 * call each listener in the order it was added.
 */
package com.lanmeren.getmagic.boost.video

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.projection.MediaProjectionManager
import android.os.Build
import android.widget.Toast
import com.lanmeren.getmagic.boost.R

object ScreenRecordController {

    private var service: ScreenRecordService? = null
    private val listeners: MutableList<RecordListener> = ArrayList()

    fun requestPermission(activity: Activity, requestCode: Int) {
        if (!isSupported()) {
            return
        }

        if (service == null) {
            return
        }

        if (service!!.isRecording()) {
            return
        }

        // A projection kept from an earlier grant lets recording start without asking the user
        // again.
        if (service!!.hasProjection()) {
            service?.startRecording()
            return
        }

        val manager = activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE)
            as MediaProjectionManager
        val captureIntent = manager.createScreenCaptureIntent()
        val pm = activity.packageManager
        // When no activity resolves the capture intent, the tip is shown instead of starting it.
        val resolveInfo = pm.resolveActivity(captureIntent, PackageManager.MATCH_DEFAULT_ONLY)
        if (resolveInfo != null) {
            activity.startActivityForResult(captureIntent, requestCode)
        } else {
            Toast.makeText(activity, R.string.can_not_record_tip, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Exceptions from building the projection or from the service's recorder reach the caller.
     */
    @Throws(Exception::class)
    fun startRecording(resultCode: Int, data: Intent?) {
        if (!isSupported()) {
            return
        }
        if (service == null) {
            return
        }
        if (service!!.isRecording()) {
            return
        }
        // initProjection stores the grant, so later starts can rebuild the projection after a
        // stop.
        service!!.initProjection(resultCode, data)
        service!!.startRecording()
    }

    fun stopRecordingWithResult(context: Context) {
        if (!isSupported()) {
            return
        }
        if (service == null) {
            return
        }
        if (service!!.isRecording()) {
            // The succeed string becomes the message the service sends to listeners through
            // notifyMessage.
            val result = context.getString(R.string.succeed)

            service!!.stopRecording(result)
        }
    }

    fun setService(service: ScreenRecordService?) {
        ScreenRecordController.service = service
    }

    fun addListener(listener: RecordListener?) {
        // Null and duplicate listeners are ignored, so each listener receives an event once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    fun removeListener(listener: RecordListener?) {
        listeners.remove(listener)
    }

    fun isSupported(): Boolean {
        // The MediaProjection API exists only from Lollipop (API 21).
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
    }

    fun notifyStarted() {
        if (listeners.size > 0) {
            for (listener in listeners) {
                listener.onStarted()
            }
        }
    }

    /**
     * The service calls this every second with the elapsed-time text.
     */
    fun notifyElapsedTime(elapsedTime: String?) {
        if (listeners.size > 0) {
            for (listener in listeners) {
                listener.onElapsedTime(elapsedTime)
            }
        }
    }

    fun notifyMessage(message: String?) {
        if (listeners.size > 0) {
            for (listener in listeners) {
                listener.onMessage(message)
            }
        }
    }

    interface RecordListener {
        fun onElapsedTime(elapsedTime: String?)
        fun onStarted()
        fun onMessage(message: String?)
    }
}
