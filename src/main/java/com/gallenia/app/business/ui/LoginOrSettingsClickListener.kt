package com.gallenia.app.business.ui

import android.view.View
import com.gallenia.app.business.ui.login.LoginActivity
import com.gallenia.app.business.ui.setting.SettingActivity
import e.c.a.b.a
import e.c.a.b.v

object LoginOrSettingsClickListener:View.OnClickListener {
    override fun onClick(view: View) {
        val token=v.a().d("token")
        // The token is read on every click, so the target follows the current login state.
        if(token.isNullOrEmpty()){
            a.i(LoginActivity::class.java)
        }
        else{
            a.i(SettingActivity::class.java)
        }
    }
}
