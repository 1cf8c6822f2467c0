/*
 * Routes a click by login state, read from the "token" string in default SharedPreferences.
 */
package com.gallenia.app.business.ui

import android.view.View
import com.gallenia.app.business.ui.login.LoginActivity
import com.gallenia.app.business.ui.setting.SettingActivity
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.SPUtils

object LoginOrSettingsClickListener:View.OnClickListener {
    override fun onClick(view: View) {
        val token=SPUtils.getInstance().getString("token")
        // A missing or empty token opens LoginActivity. Any other value, checked only for
        // emptiness, opens SettingActivity.
        if(token.isNullOrEmpty()){
            ActivityUtils.startActivity(LoginActivity::class.java)
        }
        else{
            ActivityUtils.startActivity(SettingActivity::class.java)
        }
    }
}
