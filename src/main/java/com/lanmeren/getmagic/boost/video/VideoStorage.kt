package com.lanmeren.getmagic.boost.video

import android.content.ContentValues
import android.content.Context
import android.os.Environment
import android.os.StatFs
import android.provider.MediaStore
import java.io.File

/**
 * Where ScreenRecordService's recordings go once they stop.
 */
object VideoStorage {

    fun discardRecording(path: String?) {
        if (path != null) {
            File(path).delete()
        }
    }

    /**
     * Makes the MP4 known to the media store, so galleries list it with its size and duration.
     */
    fun saveRecording(context: Context, path: String?, width: Int, height: Int, seconds: Int) {
        if (path == null) {
            return
        }
        val file = File(path)
        val values = ContentValues().apply {
            put(MediaStore.Video.Media.DATA, file.absolutePath)
            put(MediaStore.Video.Media.DISPLAY_NAME, file.name)
            put(MediaStore.Video.Media.MIME_TYPE, "video/mp4")
            put(MediaStore.Video.Media.SIZE, file.length())
            put(MediaStore.Video.Media.WIDTH, width)
            put(MediaStore.Video.Media.HEIGHT, height)
            put(MediaStore.Video.Media.DURATION, seconds * 1000L)
            put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000)
        }
        context.contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)
    }

    /**
     * Free bytes on the external storage, where ScreenRecordService writes.
     */
    fun getAvailableBytes(): Long {
        return StatFs(Environment.getExternalStorageDirectory().path).availableBytes
    }
}
