/*
 * Hosts web pages in a WebView and links them to native screens and the QR scanner. openPage
 * checks login and company-profile state, appends the stored token, and passes URL, title and
 * title-bar flag as extras that initData reads before loading the page. Every navigation goes
 * through shouldOverrideUrlLoading. Links with the custom scheme can close the screen, open
 * another browser instance for an encoded http(s) address, or start a scan, and all other URLs
 * load in the same view. Scan results come back through onActivityResult, keyed by request codes 0
 * to 2, and are handed to the page's androidSubscriber JavaScript function. Back presses walk the
 * WebView history before leaving.
 */
package com.gallenia.app.business.ui.browser

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.EncodeUtils
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.gallenia.app.business.R
import com.gallenia.app.business.common.base.BaseActivity
import app.agent.cache.AgentProfileStore
import com.gallenia.app.business.common.ext.appendQueryParam
import com.gallenia.app.business.ui.apply.CompanyInfoActivity
import com.gallenia.app.business.ui.login.LoginActivity
import com.uuzuche.lib_zxing.activity.CaptureActivity
import kotlinx.android.synthetic.main.activity_browser.*
import org.json.JSONObject

class BrowserActivity : BaseActivity() {
    /**
     * Both fields are filled from extras in initData and fall back to an empty string when the
     * extra is missing.
     */
    private lateinit var pageUrl: String
    private lateinit var pageTitle: String

    override fun getLayoutId(): Int {
        return R.layout.activity_browser
    }

    override fun initData(bundle: Bundle?) {
        super.initData(bundle)
        // Runs before pageTitle is assigned; the client callbacks that read it fire only after
        // loadUrl, which comes after the assignment.
        setupWebView()

        pageUrl = intent.extras?.getString("URL", "")?: ""
        pageTitle = intent.extras?.getString("TITLE", "")?: ""
        initToolbar(pageTitle) { onBackPressed() }
        // The flag defaults to true, so only an explicit false hides the action bar.
        if (!intent.getBooleanExtra("SHOW_TITLE_BAR", true)) supportActionBar?.hide()

        webView.loadUrl(pageUrl)
    }

    /**
     * JSONObject.quote escapes and wraps data, so the page always receives one string argument,
     * e.g. data {"a":1} becomes androidSubscriber("{\"a\":1}"); the page must parse it. The
     * WebView is driven from the UI thread.
     */
    private fun evaluateJs(functionName: String, data: String) {
        runOnUiThread {
            // 在主线程中执行 JavaScript 代码
            webView.evaluateJavascript("$functionName(${JSONObject.quote(data)})", null)
        }
    }

    /**
     * Maps the scan type to request codes 0, 1 and 2, which onActivityResult uses to label the
     * result; an unknown type starts nothing.
     */
    private fun startScan(type: String) {
        if (PermissionUtils.isGranted(Manifest.permission.CAMERA)) {
            when (type) {
                "productInput" -> startActivityForResult(
                    Intent(this, CaptureActivity::class.java),
                    0
                )

                "productId" -> startActivityForResult(
                    Intent(this, CaptureActivity::class.java),
                    1
                )

                "logistics" -> startActivityForResult(
                    Intent(this, CaptureActivity::class.java),
                    2
                )
            }
        } else {
            // On grant this calls startScan again, which then takes the granted branch; on denial
            // only a toast is shown.
            PermissionUtils.permission("CAMERA")
                .callback(object : PermissionUtils.SimpleCallback {
                    override fun onGranted() {
                        startScan(type)
                    }

                    override fun onDenied() {
                        ToastUtils.showShort("请授予拍照权限")
                    }
                })
                .request()
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        webView.settings.apply {
            javaScriptEnabled = true               // 开启JS
            allowContentAccess = true
            databaseEnabled = true                 // 开启数据库缓存
            domStorageEnabled = true               // 开启DOM缓存
            setAppCacheEnabled(true)               // 开启AppCache应用缓存
            savePassword = false                   // 关闭密码保存
            saveFormData = false
            useWideViewPort = true
            loadWithOverviewMode = true
        }

        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                progressBar.visibility = View.GONE
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                progressBar.visibility = View.VISIBLE
            }

            // Always returns true, so the WebView never navigates by itself; ordinary URLs are
            // loaded explicitly, and a null url does nothing.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                url?.let {
                    when {
                        it.startsWith("maotaiseller://") -> {
                            val path = it.replace("maotaiseller://","")
                            when (path) {

                                "close_webview" -> {
                                    finish()
                                    return true
                                }

                                "close_protocol" -> {
                                    // Reports success to an activity that started this screen for
                                    // a result.
                                    setResult(RESULT_OK)
                                    finish()
                                    return true
                                }

                                "logout" -> {
                                    // Consumed without any action.
                                    return true
                                }
                            }

                            val decodeUrl = EncodeUtils.urlDecode(path)
                            if (decodeUrl.startsWith("http://") || decodeUrl.startsWith("https://")) {
                                val bundle = Bundle().apply {
                                    putString("URL", decodeUrl)
                                }
                                ActivityUtils.startActivity(bundle, BrowserActivity::class.java)
                            } else if (path.startsWith("qrcode?type=")) {
                                val type = path.replace("qrcode?type=","")
                                startScan(type)
                            }
                            // Any other custom-scheme path is consumed and ignored.
                            return true
                        }

                        else -> webView.loadUrl(it)
                    }
                }
                return true
            }
        }

        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                progressBar.progress = newProgress
            }

            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                // The page's own title is used only when the caller passed no title.
                if (pageTitle.isEmpty() && !title.isNullOrEmpty()) {
                    setTitle(title)
                }
            }
        }
    }

    /**
     * result_type 1 means a decoded code and 2 a failed decode. For request code 1 and scan text
     * ABC the payload is { "type": "productId", "data": "ABC"}, which evaluateJs quotes again; any
     * other request code sends an empty string.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data != null) {
            val extras = data.extras ?: return
            if (extras.getInt("result_type") == 1) {
                // A missing result_string turns into the text null before quoting.
                val result = JSONObject.quote(extras.getString("result_string").toString())
                evaluateJs("androidSubscriber", when(requestCode){
                    0 -> "{ \"type\": \"productInput\", \"data\": $result}"

                    1 -> "{ \"type\": \"productId\", \"data\": $result}"

                    2 -> "{ \"type\": \"logistics\", \"data\": $result}"

                    else -> ""
                })
            } else if (extras.getInt("result_type") == 2) {
                Toast.makeText(this, "解析二维码失败", Toast.LENGTH_LONG).show()
            }
        }
    }

    override fun onBackPressed() {
        if (webView.canGoBack()){
            webView.goBack()
        }else{
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        // The view is detached from its parent and stopped before destroy, and super.onDestroy
        // runs last.
        if (webView != null) {
            val parent = webView.parent
            if (parent != null) {
                (parent as ViewGroup).removeView(webView)
            }
            webView.stopLoading()
            webView.settings.javaScriptEnabled = false
            webView.clearHistory()
            webView.clearView()
            webView.removeAllViews()
            webView.destroy()
        }
        super.onDestroy()
    }

    companion object {
        /**
         * With needLogin, a missing token opens login and a profile flagged "N" opens the
         * company-info screen, and in both cases no page opens. A null profile counts as complete.
         * Without needLogin the URL is opened unchanged.
         */
        fun openPage(pageUrl: String, title: String = "", needLogin: Boolean = true, showTitleBar: Boolean = true) {
            var url = pageUrl
            if (needLogin){
                val token = SPUtils.getInstance().getString("token")
                if (token.isNullOrEmpty()){
                    ActivityUtils.startActivity(LoginActivity::class.java)
                    return
                }
                //拦截，判断是否补充公司信息
                val profile = AgentProfileStore.profile
                val profileComplete = profile?.profileComplete ?: "Y"
                if (profileComplete == "N"){
                    ActivityUtils.startActivity(CompanyInfoActivity::class.java)
                    return
                }

                // The token is read again from storage and added as a query parameter.
                url = url.appendQueryParam( "token", SPUtils.getInstance().getString("token"))
            }
            val bundle = Bundle().apply {
                putString("URL", url)
                putString("TITLE", title)
                putBoolean("SHOW_TITLE_BAR", showTitleBar)
            }
            // Started without an explicit context, so ActivityUtils launches it from its own
            // current activity.
            ActivityUtils.startActivity(bundle, BrowserActivity::class.java)
        }
    }

}
