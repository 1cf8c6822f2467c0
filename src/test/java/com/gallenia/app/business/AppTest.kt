package com.gallenia.app.business

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.lifecycle.LiveData
import app.agent.cache.AgentProfileStore
import backend.BackendServer
import com.aliyun.aliyunface.api.ZIMFacade
import com.blankj.utilcode.util.SPUtils
import com.gallenia.app.business.bean.RegisterRequestBean
import com.gallenia.app.business.bean.SendSmsRequestBean
import com.gallenia.app.business.common.api.RetrofitClient
import java.io.File
import kotlin.random.Random
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * Runs each test against the backend stand-in, with no token saved and an empty profile store.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    companion object {
        // RetrofitClient reads the address once, so the server starts before the first request.
        val backend: BackendServer by lazy {
            BackendServer().start().also { System.setProperty("api.base.url", it.url) }
        }
    }

    @Before
    fun resetState() {
        backend
        // utilcode and FileProvider keep objects of the previous test's Application.
        for ((owner, name) in listOf(SPUtils::class.java to "SP_UTILS_MAP", FileProvider::class.java to "sCache")) {
            (owner.getDeclaredField(name).apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        }
        // The store outlives each test's activities: its values go back to unset.
        val data = LiveData::class.java.getDeclaredField("mData").apply { isAccessible = true }
        val notSet = LiveData::class.java.getDeclaredField("NOT_SET").apply { isAccessible = true }.get(null)
        val version = LiveData::class.java.getDeclaredField("mVersion").apply { isAccessible = true }
        listOf(AgentProfileStore.visitCount, AgentProfileStore.profileData).forEach { data.set(it, notSet); version.setInt(it, -1) }
        ZIMFacade.nextCode = 1000
    }

    private val launched = mutableListOf<ActivityController<*>>()

    // Destroyed, so that their store observers do not act in later tests.
    @After
    fun closeActivities() = launched.forEach { it.close() }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Idles the main looper until done holds, as a request's result arrives only there. */
    fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    fun <T : Activity> start(cls: Class<T>, extras: Intent.() -> Unit = {}): ActivityController<T> =
        Robolectric.buildActivity(cls, Intent(RuntimeEnvironment.getApplication(), cls).apply(extras)).also { launched += it }.setup()

    fun <T : Activity> launch(cls: Class<T>, extras: Intent.() -> Unit = {}): T = start(cls, extras).get()

    fun nextStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    fun assertStarted(cls: Class<*>): Intent {
        val intent = nextStarted()
        assertEquals(cls.name, intent?.component?.className)
        return intent!!
    }

    /** The text of the latest toast; utilcode's toasts carry it in a view of their own. */
    /** A view of the popup or dialog window on top that holds id. */
    fun windowView(id: Int): View {
        shadowOf(Looper.getMainLooper()).idle()
        val windows = WindowManagerGlobal.getInstance()
        // BasePopup's root view does not look into its children: they are walked here.
        fun find(view: View): View? = if (view.id == id) view else
            (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
        return windows.viewRootNames.reversed().firstNotNullOf { find(windows.getRootView(it)) }
    }

    /**
     * Gives a slot a photo as a user does: the slot, the popup's camera or gallery item, then that
     * screen's result, to the activity that receiver gives; waits until the stand-in holds the
     * bytes and gives their object key.
     */
    fun givePhoto(activity: Activity, slot: Int, item: Int, receiver: () -> Activity = { activity }): String {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
        activity.click(slot)
        windowView(item).performClick()
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        val bytes = Random.nextBytes(64)
        val target = receiver()
        if (request.action == MediaStore.ACTION_IMAGE_CAPTURE) {
            val output = request.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
            File(target.externalCacheDir, "avatar/${output.lastPathSegment}").writeBytes(bytes)
            shadowOf(target).receiveResult(request, Activity.RESULT_OK, null)
        } else {
            val picked = File.createTempFile("picked", ".png").apply { writeBytes(bytes) }
            shadowOf(target).receiveResult(request, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        }
        idleUntil { backend.files.any { it.value.contentEquals(bytes) } && toast() == "上传成功！" }
        ShadowToast.reset()
        return backend.files.entries.first { it.value.contentEquals(bytes) }.key
    }

    fun toast(): String? {
        shadowOf(Looper.getMainLooper()).idle()
        return (ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text
            ?: ShadowToast.getTextOfLatestToast())?.toString()
    }

    fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    fun Activity.type(id: Int, text: String) = findViewById<TextView>(id).setText(text)

    /** Registers an agent through the app's own client and saves its token, as a log-in does. */
    fun registerAgent(phone: String, password: String = "secret123", company: String = "杭州星河商贸有限公司"): String = runBlocking {
        RetrofitClient.apiService.sendSms(SendSmsRequestBean(phone)).apiData()
        val token = RetrofitClient.apiService.register(
            RegisterRequestBean(phone, backend.smsCodes[phone]!!, password, password, company)
        ).apiData().token
        SPUtils.getInstance().put("token", token)
        token
    }
}
