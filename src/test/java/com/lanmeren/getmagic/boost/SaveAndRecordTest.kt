/*
 * Robolectric tests drive the marquee editor's save flow and the preview screen's recording. Save
 * is followed from the storage permission request (code 2) and the rationale dialog to the 50-coin
 * popup, and then to either the store or a paid preview with TYPE 1, with the balance kept under
 * key "coin" in the "gold" preferences. record() builds the recording setup piece by piece: a
 * storage size, a media provider that collects inserted rows into saved, the recorder service
 * bound to the activity, and, when asked, a granted screen capture. The recording tests then
 * advance the main looper one second at a time and check the elapsed label, the saved row and the
 * output file.
 */
package com.lanmeren.getmagic.boost

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.projection.IMediaProjection
import android.media.projection.MediaProjectionManager
import android.net.Uri
import android.os.Binder
import android.os.Bundle
import android.os.Environment
import android.os.Looper
import android.os.Process
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanmeren.getmagic.boost.activity.MarqueeActivity
import com.lanmeren.getmagic.boost.activity.PreviewActivity
import com.lanmeren.getmagic.boost.activity.StoreActivity
import com.lanmeren.getmagic.boost.adapter.ScrollTextData
import com.lanmeren.getmagic.boost.catalog.ResourceCatalog
import com.lanmeren.getmagic.boost.video.ScreenMetrics
import com.lanmeren.getmagic.boost.video.ScreenRecordService
import com.lanmeren.getmagic.boost.view.ScrollTextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowApplicationPackageManager
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.io.File
import java.lang.reflect.Proxy
import java.time.Duration

/**
 * The host grants its own app every manifest permission through PackageManager; the platform
 * answers with the runtime grant, which this shadow reads.
 */
@Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
class RuntimeGrantPackageManager : ShadowApplicationPackageManager() {
    /**
     * Ignores pkgName and answers with the application's own grant for this process's pid and uid,
     * so the grantPermissions call in pay() also changes what PackageManager reports.
     */
    @Implementation
    public override fun checkPermission(permName: String, pkgName: String): Int =
        RuntimeEnvironment.getApplication().checkPermission(permName, Process.myPid(), Process.myUid())
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RuntimeGrantPackageManager::class])
class SaveAndRecordTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The first argument, 2, is the value previewShowsEveryField passes to getBackgrounds to count
     * the expected list items; HELLO and R.color.color_2 are the text and background colour it
     * checks.
     */
    private val data = ScrollTextData(2, R.color.color_2, "HELLO", "DejaVuSansMono.ttf", 0xFF00FF00.toInt(), 30f, false)
    /**
     * Rows that the media provider in record() receives on insert; JUnit builds a new test
     * instance for each test, so this list starts empty every time.
     */
    private val saved = mutableListOf<ContentValues>()

    /**
     * Moves the main looper's clock forward by millis and runs each task due by then; 300 ms lets
     * posted UI work such as popups and dialogs settle.
     */
    private fun idle(millis: Long = 300) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** The recorder's clock ticks once a second; each tick runs on its own. */
    private fun seconds(n: Int) = repeat(n) { idle(1000) }

    /**
     * record() installs the compat delegate through a static setter, so clearing it after each
     * test keeps later tests on the default answers.
     */
    @After
    fun tearDown() = android.compat.Compatibility.clearBehaviorChangeDelegate()

    /**
     * TYPE 0 opens the plain preview used by previewShowsEveryField; TYPE 1 is the recording mode
     * that record() and the paid save lead to.
     */
    private fun preview(type: Int) = Intent(app, PreviewActivity::class.java)
        .putExtra("TYPE", type).putExtra("SCROLL_TEXT_DATA", data)

    @Test
    fun previewShowsEveryField() {
        val activity = Robolectric.buildActivity(PreviewActivity::class.java, preview(0)).setup().get()
        val view = activity.findViewById<ScrollTextView>(R.id.preview_text)
        assertEquals("HELLO", view.scrollText)
        // The background is read as a plain ColorDrawable; the cast fails if the view carries any
        // other drawable.
        assertEquals(app.getColor(R.color.color_2), (view.background as android.graphics.drawable.ColorDrawable).color)
        val backgrounds = activity.findViewById<RecyclerView>(R.id.preview_bg_rv)
        assertEquals(View.VISIBLE, backgrounds.visibility)
        // The background list must hold exactly as many items as the catalog returns for the
        // argument 2.
        assertEquals(ResourceCatalog.BackgroundResolver.getBackgrounds(2).size, backgrounds.adapter!!.itemCount)
    }

    private fun editor(): MarqueeActivity {
        val activity = Robolectric.buildActivity(MarqueeActivity::class.java).setup().get()
        // Lets posted startup work run before a test clicks anything.
        idle()
        return activity
    }

    /**
     * Returns the newest window view holding an attached pop_cost_num, or null once the popup is
     * dismissed, which is how the close button is checked.
     */
    private fun popup(activity: Activity): View? {
        idle()
        return (Shadow.extract(activity.windowManager) as ShadowWindowManagerImpl).views
            .lastOrNull { it.findViewById<View>(R.id.pop_cost_num)?.isAttachedToWindow == true }
    }

    /**
     * Coin balance: key "coin" holds the count, and a fresh test has no such key.
     */
    private fun coins() = app.getSharedPreferences("gold", Context.MODE_PRIVATE)

    @Test
    fun saveAsksForStorageThenShowsTheCoinPopup() {
        val activity = editor()
        activity.findViewById<View>(R.id.marquee_save).performClick()
        // The save click must request permission with code 2; the test answers through
        // onRequestPermissionsResult with the same permission array, first denied, then granted.
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(2, request.requestCode)
        val permissions = request.requestedPermissions
        activity.onRequestPermissionsResult(2, permissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(app.getString(R.string.no_permission), ShadowToast.getTextOfLatestToast())
        activity.onRequestPermissionsResult(2, permissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        val popup = popup(activity)!!
        // The cost shown here, 50, is what okWithEnoughCoinsPaysAndRecords sees deducted, 120 down
        // to 70.
        assertEquals("Cost 50 coins", popup.findViewById<TextView>(R.id.pop_cost_num).text.toString())
        popup.findViewById<View>(R.id.pop_close).performClick()
        assertTrue(popup(activity) == null)
    }

    @Test
    fun rationaleDialogLeadsToTheRequest() {
        // With a rationale pending, save first shows a dialog and makes no request; only the
        // dialog's positive button leads to the code-2 request.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true)
        val activity = editor()
        activity.findViewById<View>(R.id.marquee_save).performClick()
        assertEquals(null, shadowOf(activity).lastRequestedPermission)
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(2, shadowOf(activity).lastRequestedPermission.requestCode)
    }

    private fun pay(activity: MarqueeActivity) {
        // Granting first lets save skip the request and go straight to the coin popup, whose OK
        // button starts the payment.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        activity.findViewById<View>(R.id.marquee_save).performClick()
        popup(activity)!!.findViewById<View>(R.id.pop_ok).performClick()
    }

    @Test
    fun okWithTooFewCoinsOpensTheStore() {
        val activity = editor()
        pay(activity)
        // With no "coin" key saved, OK opens the store with a toast and leaves the key unwritten.
        assertEquals(StoreActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals("Not enough coins, would you like to get more?", ShadowToast.getTextOfLatestToast())
        assertFalse(coins().contains("coin"))
    }

    @Test
    fun okWithEnoughCoinsPaysAndRecords() {
        // 120 coins cover the 50-coin cost: 120 - 50 = 70 is left, and the paid save opens the
        // preview in recording mode, TYPE 1.
        coins().edit().putInt("coin", 120).commit()
        val activity = editor()
        pay(activity)
        assertEquals(70, coins().getInt("coin", -1))
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(PreviewActivity::class.java.name, intent.component!!.className)
        assertEquals(1, intent.getIntExtra("TYPE", -1))
    }

    /** Opens the preview with TYPE 1 as the platform would, the screen-capture screen included when [capture]. */
    private fun record(capture: Boolean, freeMiB: Int = 64): PreviewActivity {
        // A mounted external storage directory that exists, so the recorder has a place for its
        // .mp4 file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val storage = Environment.getExternalStorageDirectory().apply { mkdirs() }
        // ShadowStatFs uses 4096-byte blocks, so 256 blocks make one MiB: the default 64 MiB gives
        // 16384 free blocks, and freeMiB = 3 gives 768.
        ShadowStatFs.registerStats(storage, freeMiB * 256, freeMiB * 256, freeMiB * 256)
        // The platform asks a projection callback only of apps that target SDK 34 or later.
        android.compat.Compatibility.setBehaviorChangeDelegate(object : android.compat.Compatibility.BehaviorChangeDelegate {
            // Every other change id is reported as enabled; tearDown removes this delegate.
            override fun isChangeEnabled(changeId: Long) = changeId != 269849258L
        })
        // A media store as this app's target SDK sees it, which takes the file's path.
        ShadowContentResolver.registerProviderInternal("media", object : ContentProvider() {
            override fun onCreate() = true
            override fun insert(uri: Uri, values: ContentValues?): Uri { saved.add(values!!); return uri }
            override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = null
            override fun getType(uri: Uri) = null
            override fun update(u: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
            override fun delete(u: Uri, s: String?, a: Array<String>?) = 0
        })
        val controller = Robolectric.buildActivity(PreviewActivity::class.java, preview(1))
        // Metrics are read from the controller's activity before setup() runs its onCreate.
        ScreenMetrics.loadMetrics(controller.get())
        // The service is started here and its binder is handed to bindService for its component,
        // so the activity connects to this same instance, whose outputPath is read below.
        val service = Robolectric.setupService(ScreenRecordService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, ScreenRecordService::class.java), service.onBind(Intent()))
        val manager = app.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
        // The capture screen's component is registered only when capture is true; without it,
        // withoutCaptureScreenTheTipShows expects the can_not_record_tip toast.
        if (capture) shadowOf(app.packageManager).addActivityIfNotPresent(manager.createScreenCaptureIntent().component!!)
        val activity = controller.setup().get()
        idle()
        if (capture) {
            // A proxy projection: any method returning boolean answers true, any returning int
            // answers 0, and all others return null.
            val projection = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IMediaProjection::class.java)) { _, m, _ ->
                if (m.returnType == java.lang.Boolean.TYPE) true else if (m.returnType == Integer.TYPE) 0 else null
            } as IMediaProjection
            // IMediaProjection.Stub.asInterface uses what queryLocalInterface returns, so this
            // binder yields the proxy without IPC.
            val token = object : Binder() {
                override fun queryLocalInterface(descriptor: String) = projection
            }
            val grant = Intent().putExtras(Bundle().apply { putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token) })
            // Answers the activity's pending capture request with RESULT_OK and the token, as the
            // system consent dialog would.
            shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, grant)
            // What the platform's recorder would have written.
            val path = ScreenRecordService::class.java.getDeclaredField("outputPath").apply { isAccessible = true }.get(service)
            // The file is made at the service's own outputPath, so the tests can check that it is
            // kept or deleted.
            File(path as String).createNewFile()
        }
        return activity
    }

    /**
     * Only .mp4 names in the storage root count; the tests use this to see that a recording was
     * removed.
     */
    private fun outputFiles() = Environment.getExternalStorageDirectory().listFiles()!!.filter { it.name.endsWith(".mp4") }

    @Test
    fun withoutCaptureScreenTheTipShows() {
        record(capture = false)
        assertEquals(app.getString(R.string.can_not_record_tip), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun recordingShowsElapsedTimeAndKeepsVideosOverTwoSeconds() {
        val activity = record(capture = true)
        val time = activity.findViewById<TextView>(R.id.preview_time)
        // Each tick advances 1000 ms: after 1 the label reads 00:01, and after 2 more it reads
        // 00:03.
        seconds(1)
        assertEquals("00:01", time.text.toString())
        seconds(2)
        assertEquals("00:03", time.text.toString())
        activity.findViewById<View>(R.id.preview_stop).performClick()
        assertEquals(app.getString(R.string.succeed), ShadowToast.getTextOfLatestToast())
        // A 3-second recording is kept: one row with DURATION 3000 ms whose DATA path points at
        // the created file.
        assertEquals(3000L, saved.single().getAsLong(MediaStore.Video.Media.DURATION))
        assertTrue(File(saved.single().getAsString(MediaStore.Video.Media.DATA)).exists())
    }

    @Test
    fun recordingOfTwoSecondsIsDeleted() {
        val activity = record(capture = true)
        // Two ticks make a 2-second recording, too short to keep: nothing is inserted and the .mp4
        // is gone.
        seconds(2)
        activity.findViewById<View>(R.id.preview_stop).performClick()
        assertTrue(saved.isEmpty())
        assertTrue(outputFiles().isEmpty())
    }

    @Test
    fun recordingStopsAtThreeMinutes() {
        record(capture = true)
        // 180 one-second ticks reach three minutes, 180_000 ms, where recording ends on its own
        // with a tip and one saved row.
        seconds(180)
        assertEquals(app.getString(R.string.record_time_end_tip), ShadowToast.getTextOfLatestToast())
        assertEquals(180_000L, saved.single().getAsLong(MediaStore.Video.Media.DURATION))
    }

    @Test
    fun recordingStopsWhenSpaceRunsLow() {
        // 3 MiB of free space (768 blocks) is low enough that the first tick stops recording with
        // a space tip and leaves no .mp4.
        record(capture = true, freeMiB = 3)
        seconds(1)
        assertEquals(app.getString(R.string.record_space_tip), ShadowToast.getTextOfLatestToast())
        assertTrue(outputFiles().isEmpty())
    }
}
