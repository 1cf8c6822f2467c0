/*
 * Opens the privacy web page in BrowserActivity with its title bar hidden. The view argument is
 * nullable and unused.
 */
package com.gallenia.app.business.ui.about

import android.view.View
import com.gallenia.app.business.ui.browser.BrowserActivity

object ReceiveSettingClickListener:View.OnClickListener {
    override fun onClick(v: View?) {
        BrowserActivity.openPage(pageUrl = "https://webview.merchant.example/privacy.html", showTitleBar = false)
    }
}
