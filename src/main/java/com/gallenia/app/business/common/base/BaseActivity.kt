/*
 * Base for the app's screens. onCreate injects BackgroundLibrary, closes the activity if it was
 * brought to front, rescales density so the screen width spans 360 dp, sets light bars, and
 * inflates getLayoutId. It then calls initExtras, initView, initListener, initData and loadData in
 * that order. Toolbar and title helpers find views through a per-id cache, and a progress dialog
 * is shown on request and dismissed on destroy.
 */
package com.gallenia.app.business.common.base

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.gallenia.app.business.R
import com.gallenia.app.business.common.dialog.ProgressDialog
import com.noober.background.BackgroundLibrary
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.StringUtils

/**
 * 基类
 */
abstract class BaseActivity : AppCompatActivity() {
    abstract fun getLayoutId(): Int
    // Reads the intent's extras, before initView.
    open fun initExtras(bundle: Bundle?) {}
    open fun initView(savedInstanceState: Bundle?) {}
    open fun initListener() {}
    open fun initData(savedInstanceState: Bundle?) {}
    open fun loadData(savedInstanceState: Bundle?) {}
    private var viewCache: HashMap<Int, View?>? = null
    /**
     * Keeps findViewById results per id; a null result is stored too but still counts as a miss,
     * so a missing id is searched again on each call.
     */
    open fun findViewCached(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        if (viewCache!![id] == null) {
            val v = findViewById<View>(id)
            viewCache!![id] = v
        }
        return viewCache!![id]
    }

    fun setToolbarTitleRes(msgId: Int = -1, showBack: Boolean = true, onBack: (() -> Unit)? = null) {
        // A null from StringUtils.getString becomes an empty title, which leaves the current title text unchanged.
        initToolbar(StringUtils.getString(msgId) ?: "", showBack, onBack)
    }

    fun initToolbar(msg: String = "", showBack: Boolean = true, onBack: (() -> Unit)? = null) {
        if (showBack) {
            (findViewCached(R.id.ivBack) as ImageView).setOnClickListener {
                // A given onBack replaces the default handling; without one, onBackPressed runs.
                onBack?.invoke() ?: onBackPressed()
            }
        }
        if (msg.isNotEmpty()) {
            val title = findViewCached(R.id.tvTitle) as TextView
            title.text = msg
        }
        // This cast allows null, so a layout without R.id.toolbar passes null to
        // setSupportActionBar.
        val toolbar = findViewCached(R.id.toolbar) as Toolbar?
        setSupportActionBar(toolbar)
    }

    fun setTitle(msg: String) {
        if (msg.isNotEmpty()) {
            val title = findViewCached(R.id.tvTitle) as TextView
            title.text = msg
        }
    }

    private var progressDialog: ProgressDialog? = null
    /**
     * Each call creates and shows a new dialog and replaces the stored reference, so
     * dismissProgressDialog reaches only the latest one.
     */
    fun showProgressDialog(msgId: Int? = null) {
        progressDialog = ProgressDialog(this).apply {
            this.showPopupWindow()
            this.updateMessage(msgId)
        }
    }

    fun dismissProgressDialog() {
        progressDialog?.dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate, ahead of any layout inflation in this activity.
        BackgroundLibrary.inject(this)
        super.onCreate(savedInstanceState)

        //带 FLAG_ACTIVITY_BROUGHT_TO_FRONT 启动时直接关闭
        if (intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT > 0) {
            // Returning here skips setContentView and all of the init hooks.
            finish()
            return
        }
        //适配手机屏幕尺寸（以宽为基准）
        adaptScreenDensity(this, this.application)
        BarUtils.setStatusBarLightMode(this, true)
        BarUtils.setNavBarLightMode(this, true)

        setContentView(getLayoutId())
        initExtras(savedInstanceState)
        initView(savedInstanceState)
        initListener()
        initData(savedInstanceState)
        loadData(savedInstanceState)
    }

    /**
     * 适配手机屏幕尺寸（以宽为基准）
     */
    fun adaptScreenDensity(activity: Activity, application: Application) {
        val appDisplayMetrics = application.resources.displayMetrics
        appDisplayMetrics.apply {
            // For example, widthPixels 1080 gives density 3.0 and densityDpi 480; scaledDensity
            // keeps the font scale ratio, so a ratio of 1.15 becomes 3.45.
            val appDensity = this.widthPixels / 360f
            val scaleDensity = appDensity * (this.scaledDensity / this.density)
            val appDpi = (appDensity * 160).toInt()

            // These writes change the application-wide metrics, so resources read through the
            // application see the new density.
            this.scaledDensity = scaleDensity
            this.density = appDensity
            this.densityDpi = appDpi
        }
        // Copies the values into the activity's own metrics, which its views use when the layout
        // is inflated.
        activity.resources.displayMetrics.apply {
            this.scaledDensity = appDisplayMetrics.scaledDensity
            this.density = appDisplayMetrics.density
            this.densityDpi = appDisplayMetrics.densityDpi
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes a dialog still open when the activity ends.
        dismissProgressDialog()
    }
}
