/*
 * Shows the dealer entity-information screen: it gives BaseActivity its layout and sets a fixed
 * toolbar title once data initialization runs.
 */
package com.gallenia.app.business.ui.setting

import android.os.Bundle
import com.gallenia.app.business.R
import com.gallenia.app.business.common.base.BaseActivity

class DealerSettingActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_dealer_setting
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        initToolbar("主体信息")
    }
}
