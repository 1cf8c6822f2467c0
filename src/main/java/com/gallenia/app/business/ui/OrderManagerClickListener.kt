/*
 * A click handler that opens the order management web page in BrowserActivity, titled 订单管理.
 */
package com.gallenia.app.business.ui

import android.view.View
import com.gallenia.app.business.ui.browser.BrowserActivity

object OrderManagerClickListener:View.OnClickListener {
    override fun onClick(v: View) {
        BrowserActivity.openPage(pageUrl = "https://webview.merchant.example/orders",title = "订单管理")
    }
}
