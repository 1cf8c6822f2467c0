/*
 * Checks the screens that show web pages inside the app and what those pages can ask of it. Most
 * tests click a row, take the Intent the click produced, and launch BrowserActivity again with
 * that Intent's extras, since under Robolectric a started activity is only recorded, not run; then
 * they read the toolbar title and the WebView's last loaded URL. The browser helper builds the
 * screen from URL and TITLE extras, and open replays a link through the WebViewClient the screen
 * installed. Links in the maotaiseller scheme open another browser, start a QR scan whose result
 * goes back into the page as JavaScript, or close the screen.
 */
package com.gallenia.app.business

import android.app.Activity
import android.content.Intent
import android.view.View
import android.webkit.WebView
import app.agent.cache.AgentProfileStore
import com.gallenia.app.business.common.api.RetrofitClient
import com.gallenia.app.business.ui.MainActivity
import com.gallenia.app.business.ui.about.AboutActivity
import com.gallenia.app.business.ui.apply.CompanyInfoActivity
import com.gallenia.app.business.ui.browser.BrowserActivity
import com.gallenia.app.business.ui.login.LoginActivity
import com.gallenia.app.business.ui.setting.DealerSettingActivity
import com.uuzuche.lib_zxing.activity.CaptureActivity
import java.net.URLEncoder
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class BrowserTest : AppTest() {

    /**
     * The title defaults to empty so the page's own title can take over the toolbar, as
     * browserTitlesFollowsLinksAndWalksBack checks.
     */
    private fun browser(url: String, title: String = "") = launch(BrowserActivity::class.java) {
        putExtra("URL", url)
        putExtra("TITLE", title)
    }

    /**
     * Calls the client the activity set on its WebView, as WebView would before following a link;
     * true means the app handled the URL instead of leaving it to WebView.
     */
    private fun BrowserActivity.open(url: String) = findViewById<WebView>(R.id.webView).let {
        shadowOf(it).webViewClient.shouldOverrideUrlLoading(it, url)
    }

    @Test
    fun homeRowsNeedLogInAndCompanyInfoThenOpenPagesWithToken() {
        // No token is stored yet, so a row click is expected to open login instead of a page.
        val home = launch(MainActivity::class.java)
        home.click(R.id.llGoodsManager)
        assertStarted(LoginActivity::class.java)
        val token = registerAgent("13800000101")
        // The home reads the cached profile, so the profile is fetched and posted to the store by
        // hand before the next click.
        AgentProfileStore.postProfile(runBlocking { RetrofitClient.apiService.agentProfile().apiData() })
        home.click(R.id.llOrderManager)
        // With a token but an incomplete profile, the order row sends the agent to fill in company
        // info.
        assertStarted(CompanyInfoActivity::class.java)
        // Marks the backend record complete. The re-fetch on the next line is needed, or the store
        // keeps the old profile and the click opens company info again.
        backend.agents["13800000101"]!!.profileComplete = "Y"
        AgentProfileStore.postProfile(runBlocking { RetrofitClient.apiService.agentProfile().apiData() })
        // Each triple is the row, the page path, and the toolbar title; for example, the order row
        // must give .../orders?token=<token>.
        for ((row, page, title) in listOf(Triple(R.id.llGoodsManager, "products", "商品管理"), Triple(R.id.llOrderManager, "orders", "订单管理"))) {
            home.click(row)
            val intent = assertStarted(BrowserActivity::class.java)
            assertEquals("https://webview.merchant.example/$page?token=$token", intent.getStringExtra("URL"))
            // Rebuilds the browser from the recorded extras, so the title and loaded URL come from
            // exactly what the row sent.
            val browser = launch(BrowserActivity::class.java) { putExtras(intent) }
            assertEquals(title, browser.text(R.id.tvTitle))
            assertEquals(intent.getStringExtra("URL"), shadowOf(browser.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        }
    }

    @Test
    fun aboutRowsOpenCooperationAndPrivacyPages() {
        val token = registerAgent("13800000102")
        val about = launch(AboutActivity::class.java)
        assertEquals("关于我们", about.text(R.id.tvTitle))
        about.click(R.id.llDealerSetting)
        assertEquals("https://webview.merchant.example/cooperate.html?token=$token", assertStarted(BrowserActivity::class.java).getStringExtra("URL"))
        about.click(R.id.llReceiveSetting)
        val privacy = launch(BrowserActivity::class.java) { putExtras(assertStarted(BrowserActivity::class.java)) }
        assertEquals("https://webview.merchant.example/privacy.html?token=$token", shadowOf(privacy.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        // The privacy page is expected with its toolbar hidden.
        assertEquals(View.GONE, privacy.findViewById<View>(R.id.toolbar).visibility)
    }

    @Test
    fun browserTitlesFollowsLinksAndWalksBack() {
        // A title given in the extras wins over the one the page reports.
        val given = browser("https://webview.merchant.example/orders", "订单管理")
        val givenView = given.findViewById<WebView>(R.id.webView)
        shadowOf(givenView).webChromeClient.onReceivedTitle(givenView, "网页标题")
        assertEquals("订单管理", given.text(R.id.tvTitle))

        val page = browser("https://webview.merchant.example/orders")
        val webView = page.findViewById<WebView>(R.id.webView)
        shadowOf(webView).webChromeClient.onReceivedTitle(webView, "网页标题")
        // With no title given, the page title received through the WebChromeClient fills the
        // toolbar.
        assertEquals("网页标题", page.text(R.id.tvTitle))
        // An ordinary http link is taken over and loaded in the same WebView.
        assertTrue(page.open("https://webview.merchant.example/orders/1"))
        assertEquals("https://webview.merchant.example/orders/1", shadowOf(webView).lastLoadedUrl)
        // Robolectric's WebView loads nothing: the two pages enter its history as loads would.
        listOf("https://webview.merchant.example/orders", "https://webview.merchant.example/orders/1").forEach { shadowOf(webView).pushEntryToHistory(it) }
        // The first back press walks the WebView history one step, so the screen stays open.
        page.onBackPressed()
        assertFalse(page.isFinishing)
        assertEquals("https://webview.merchant.example/orders", webView.url)
        // At the first page there is nothing to go back to, so back closes the screen.
        page.onBackPressed()
        assertTrue(page.isFinishing)
    }

    @Test
    fun appLinksCloseOpenAndScan() {
        val page = browser("https://webview.merchant.example/products")
        // The scheme followed by a URL-encoded address opens that address, decoded, in a new
        // browser screen.
        page.open("maotaiseller://" + URLEncoder.encode("https://webview.merchant.example/item?id=7", "UTF-8"))
        assertEquals("https://webview.merchant.example/item?id=7", assertStarted(BrowserActivity::class.java).getStringExtra("URL"))

        // Camera permission is granted first, so each scan request goes straight to the capture
        // screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA)
        // Each scan type has its own request code: productInput 0, productId 1, logistics 2.
        for ((type, code) in listOf("productInput" to 0, "productId" to 1, "logistics" to 2)) {
            page.open("maotaiseller://qrcode?type=$type")
            val scan = shadowOf(page).nextStartedActivityForResult
            assertEquals(CaptureActivity::class.java.name to code, scan.intent.component!!.className to scan.requestCode)
            // A result_type of 1 with a result_string is treated as a successful scan.
            shadowOf(page).receiveResult(scan.intent, Activity.RESULT_OK, Intent().putExtra("result_type", 1).putExtra("result_string", "码-$code"))
            val data = "{ \"type\": \"$type\", \"data\": \"码-$code\"}"
            // The page gets the scan as one quoted JSON string; for productId, the argument is the
            // quoted text { "type": "productId", "data": "码-1"}.
            assertEquals("androidSubscriber(${JSONObject.quote(data)})", shadowOf(page.findViewById<WebView>(R.id.webView)).lastEvaluatedJavascript)
        }
        // The scanner stand-in has no camera: its failed scan reaches the page as a toast.
        page.open("maotaiseller://qrcode?type=productId")
        val scan = shadowOf(page).nextStartedActivityForResult.intent
        // Runs the capture screen on the recorded Intent, so its own result code and data are the
        // ones handed back.
        val scanner = launch(CaptureActivity::class.java) { putExtras(scan) }
        shadowOf(page).receiveResult(scan, shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent)
        assertEquals("解析二维码失败", toast())

        // close_protocol sets RESULT_OK before finishing, while close_webview below is only
        // checked for finishing.
        page.open("maotaiseller://close_protocol")
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
        assertTrue(page.isFinishing)
        val other = browser("https://webview.merchant.example/orders")
        other.open("maotaiseller://close_webview")
        assertTrue(other.isFinishing)
    }

    @Test
    fun dealerEntityScreenHasItsTitle() {
        assertEquals("主体信息", launch(DealerSettingActivity::class.java).text(R.id.tvTitle))
    }
}
