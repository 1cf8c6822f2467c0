/*
 * The About screen has a toolbar titled 关于我们 and two rows. Each row opens a web page through its
 * own stateless listener object: one for cooperation, and one for privacy shown without a title
 * bar.
 */
package com.gallenia.app.business.ui.about

import android.os.Bundle
import com.gallenia.app.business.R
import com.gallenia.app.business.common.base.BaseActivity
import com.noober.background.view.BLLinearLayout

class AboutActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_about
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        initToolbar("关于我们")
    }
    override fun initListener() {
        super.initListener()
        findViewById<BLLinearLayout>(R.id.llDealerSetting).setOnClickListener(DealerSettingClickListener)
        findViewById<BLLinearLayout>(R.id.llReceiveSetting).setOnClickListener(ReceiveSettingClickListener)
    }
}
