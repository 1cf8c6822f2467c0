/*
 * Opens the cooperation web page in BrowserActivity, passing no title argument.
 */
package com.gallenia.app.business.ui.about

import android.view.View
import com.gallenia.app.business.ui.browser.BrowserActivity

object DealerSettingClickListener:View.OnClickListener {
    override fun onClick(v: View) {
        BrowserActivity.openPage(pageUrl = "https://webview.merchant.example/cooperate.html")
    }
}
