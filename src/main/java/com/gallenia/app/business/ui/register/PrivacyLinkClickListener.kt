/*
 * Opens the privacy page in the in-app browser when clicked, without requiring login.
 */
package com.gallenia.app.business.ui.register

import android.view.View
import com.gallenia.app.business.ui.browser.BrowserActivity

object PrivacyLinkClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        BrowserActivity.openPage("https://webview.app.example/privacy.html", needLogin = false)
    }
}
