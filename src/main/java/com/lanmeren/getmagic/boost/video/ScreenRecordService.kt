/*
 * Records the screen to an MP4 file by mirroring a MediaProjection into a VirtualDisplay whose
 * surface feeds a MediaRecorder. initProjection stores the user's capture grant. startRecording
 * prepares the recorder, creates the display and starts a one-second tick on the main looper.
 * stopRecording tears all of this down and then saves or discards the file. The tick updates the
 * elapsed time shown to listeners and ends the recording on low storage or at three minutes.
 * Events reach the UI only through ScreenRecordController's notify methods.
 */
package com.lanmeren.getmagic.boost.video

import android.app.Service
import android.content.Context
import android.content.Intent
import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.media.MediaRecorder
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.os.Binder
import android.os.Environment
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import com.lanmeren.getmagic.boost.R
import java.io.File
import java.io.IOException

class ScreenRecordService : Service(), Handler.Callback {
    private var handler: Handler? = null
    private var recording: Boolean = false
    private var projectionManager: MediaProjectionManager? = null
    private var mediaProjection: MediaProjection? = null
    private var resultCode: Int = 0
    private var resultData: Intent? = null
    private var outputPath: String? = null
    /**
     * These are read once, when the service is constructed, so ScreenMetrics.loadMetrics must run
     * first or all three stay 0.
     */
    private val width = ScreenMetrics.getWidth()
    private val height = ScreenMetrics.getHeight()
    private val density = ScreenMetrics.getDensityDpi()
    private var recorder: MediaRecorder? = null
    private var virtualDisplay: VirtualDisplay? = null
    /**
     * Counts the ticks of the running recording; it is reset to 0 after each stop.
     */
    private var elapsedSeconds = 0

    override fun onCreate() {
        super.onCreate()
        recording = false
        recorder = MediaRecorder()
        // The service itself is the callback, so message 110 is handled in handleMessage on the
        // main thread.
        handler = Handler(Looper.getMainLooper(), this)
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        // START_STICKY asks the system to recreate the service if it is killed.
        return Service.START_STICKY
    }

    override fun onBind(intent: Intent): IBinder {
        return LocalBinder()
    }

    override fun onDestroy() {
        // Stops a recording still running, then frees what onCreate or an unfinished start left.
        stopRecording(null)
        recorder?.release()
        mediaProjection?.stop()
        super.onDestroy()
    }

    private fun createVirtualDisplay() {
        // This uses the recorder's input surface, which exists only after prepare, so it must run
        // after prepareRecorder.
        virtualDisplay = mediaProjection!!.createVirtualDisplay("MainScreen", width, height, density,
            DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, recorder!!.surface, null, null)
    }

    /**
     * Returns false when there is no storage to write to or the recorder cannot be prepared.
     */
    private fun prepareRecorder(): Boolean {
        // The file is named by the current time in milliseconds at the root of external storage,
        // as <root>/<millis>.mp4. The elvis return stops before the recorder is touched.
        outputPath = (getOutputDir() ?: return false) + File.separator + System.currentTimeMillis() + ".mp4"
        // stopRecording releases the recorder and sets it to null, so a later recording needs a
        // new one here.
        if (recorder == null) {
            recorder = MediaRecorder()
        }
        recorder!!.setVideoSource(MediaRecorder.VideoSource.SURFACE)
        recorder!!.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
        recorder!!.setOutputFile(outputPath)

        recorder!!.setVideoSize(width, height)

        recorder!!.setVideoEncoder(MediaRecorder.VideoEncoder.H264)

        // The bit rate scales with the pixel count: 1080 x 1920 gives 2073600 x 3.6 = 7464960 bits
        // per second.
        recorder!!.setVideoEncodingBitRate((width * height * 3.6).toInt())
        recorder!!.setVideoFrameRate(20)
        try {
            recorder!!.prepare()
        } catch (e: IOException) {
            e.printStackTrace()
            return false
        }
        return true
    }

    fun getOutputDir(): String? {
        var outputDir: String? = null
        val isMounted = Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()
        if (isMounted) {
            outputDir = Environment.getExternalStorageDirectory().absolutePath
        }
        return outputDir
    }

    /**
     * Keeps the result code and Intent so that startRecording can rebuild the projection after
     * stopRecording has dropped it. A null Intent leaves no projection.
     */
    fun initProjection(resultCode: Int, resultData: Intent?) {
        this.resultCode = resultCode
        this.resultData = resultData
        projectionManager = getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
        val data = this.resultData
        mediaProjection = if (data != null)
            projectionManager!!.getMediaProjection(this.resultCode, data) else null
    }

    fun stopRecording(message: String?): Boolean {
        if (!recording) {
            return false
        }
        // The flag is cleared first, so a repeated call, such as the one from onDestroy, returns
        // at once.
        recording = false
        try {
            recorder!!.stop()
            recorder!!.reset()
            recorder!!.release()
            recorder = null
            virtualDisplay!!.release()
            mediaProjection!!.stop()
        } catch (e: Exception) {
            e.printStackTrace()
            recorder!!.release()
            recorder = null
            virtualDisplay?.release()
            mediaProjection?.stop()
        }
        mediaProjection = null
        // Cancels any pending tick so the timer stops with the recording.
        handler!!.removeMessages(110)
        ScreenRecordController.notifyMessage(message)
        // Clips of 2 seconds or less are discarded; longer ones are saved with their size and
        // duration.
        if (elapsedSeconds <= 2) {
            VideoStorage.discardRecording(outputPath)
        } else {
            VideoStorage.saveRecording(this, outputPath, width, height, elapsedSeconds)
        }
        elapsedSeconds = 0
        return true
    }

    fun hasProjection(): Boolean {
        return mediaProjection != null && resultData != null
    }

    fun isRecording(): Boolean {
        return recording
    }

    fun startRecording(): Boolean {
        if (recording) {
            return false
        }
        // After a stop the projection is null, so it is rebuilt from the stored grant.
        // projectionManager is set only by initProjection.
        if (mediaProjection == null) {
            val data = resultData
            mediaProjection = if (data != null)
                projectionManager!!.getMediaProjection(resultCode, data) else null
        }
        if (!prepareRecorder()) {
            return false
        }
        createVirtualDisplay()
        recorder!!.start()
        ScreenRecordController.notifyStarted()
        // Schedules the first tick one second after the start.
        handler!!.sendEmptyMessageDelayed(110, 1000L)
        recording = true
        return true
    }

    override fun handleMessage(msg: Message): Boolean {
        if (msg.what == 110) {
            // Free space is measured in whole mebibytes; below 4, the recording stops with the
            // space tip before the second is counted.
            val leftMemSize = VideoStorage.getAvailableBytes() / (1024 * 1024)
            if (leftMemSize < 4) {
                stopRecording(getString(R.string.record_space_tip))
                elapsedSeconds = 0
                return true
            }

            elapsedSeconds++
            var seconds = elapsedSeconds
            var minutes = 0
            if (seconds >= 60) {
                minutes = seconds / 60
                seconds %= 60
            }
            // Formats the time as minutes:seconds, with a leading zero before the minutes and
            // padding on the seconds: 75 seconds gives "01:15".
            val text = StringBuilder().run {
                append("0")
                append(minutes)
                append(":")
                if (seconds < 10) {
                    append(0)
                }
                append(seconds)
                toString()
            }
            ScreenRecordController.notifyElapsedTime(text)
            // The tick is rescheduled only below 180 seconds. At exactly 180 the recording stops
            // with the time-end tip, so no further ticks are queued.
            if (elapsedSeconds < 3 * 60) {
                handler!!.sendEmptyMessageDelayed(110, 1000L)
            } else if (elapsedSeconds == 3 * 60) {
                stopRecording(getString(R.string.record_time_end_tip))
                elapsedSeconds = 0
            }
        }
        return true
    }

    /**
     * Lets a client bound in the same process get this service instance and call its methods
     * directly.
     */
    inner class LocalBinder : Binder() {
        fun getService(): ScreenRecordService {
            return this@ScreenRecordService
        }

    }
}
