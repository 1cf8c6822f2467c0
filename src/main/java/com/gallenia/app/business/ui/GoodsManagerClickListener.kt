/*
 * A click handler that opens the product management web page in BrowserActivity with a fixed
 * title.
 */
package com.gallenia.app.business.ui

import android.view.View
import com.gallenia.app.business.ui.browser.BrowserActivity

object GoodsManagerClickListener:View.OnClickListener {
    override fun onClick(v: View) {
        BrowserActivity.openPage(pageUrl = "https://webview.merchant.example/products",title = "商品管理")
    }
}
