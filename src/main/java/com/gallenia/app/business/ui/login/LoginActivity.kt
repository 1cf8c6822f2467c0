/*
 * Login screen that collects a phone number and password, keeps the submit button enabled only
 * while both are non-empty, and sends them to the login API. Two focus listeners swap which
 * underline is highlighted, and two text watchers copy each field into the phone and password
 * properties, which login() later reads. A successful call stores the returned token in shared
 * preferences, bumps the agent visit counter and closes the screen; a failure only hides the
 * progress dialog. A separate button opens registration.
 */
package com.gallenia.app.business.ui.login

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import app.agent.cache.AgentProfileStore
import app.popup.ext.getApiService
import app.popup.ext.launchRequest
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.SPUtils
import com.gallenia.app.business.R
import com.gallenia.app.business.bean.LoginRequestBean
import com.gallenia.app.business.common.base.BaseActivity
import com.gallenia.app.business.ui.register.RegisterActivity
import com.noober.background.view.BLTextView

class LoginActivity : BaseActivity() {
    /**
     * Copy of the phone field kept current by its text watcher; login() sends this value rather
     * than reading the view.
     */
    private var phone: String = ""
    private var password: String = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    override fun initListener() {
        super.initListener()

        findViewById<EditText>(R.id.etPhone).setOnFocusChangeListener(object :View.OnFocusChangeListener{
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                // Gaining focus highlights this field's underline and dims the other; losing focus
                // does the reverse, so the password underline stays highlighted even if no field
                // has focus afterwards.
                if (hasFocus) {
                    findViewById<View>(R.id.ivPhoneLine).setBackgroundColor(ColorUtils.getColor(R.color.color_primary))
                    findViewById<View>(R.id.ivPasswordLine).setBackgroundColor(ColorUtils.getColor(R.color.color_black))
                } else {
                    findViewById<View>(R.id.ivPhoneLine).setBackgroundColor(ColorUtils.getColor(R.color.color_black))
                    findViewById<View>(R.id.ivPasswordLine).setBackgroundColor(ColorUtils.getColor(R.color.color_primary))
                }
            }
        })

        findViewById<EditText>(R.id.etPassword).setOnFocusChangeListener(object :View.OnFocusChangeListener{
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    findViewById<View>(R.id.ivPasswordLine).setBackgroundColor(ColorUtils.getColor(R.color.color_primary))
                    findViewById<View>(R.id.ivPhoneLine).setBackgroundColor(ColorUtils.getColor(R.color.color_black))
                } else {
                    findViewById<View>(R.id.ivPasswordLine).setBackgroundColor(ColorUtils.getColor(R.color.color_black))
                    findViewById<View>(R.id.ivPhoneLine).setBackgroundColor(ColorUtils.getColor(R.color.color_primary))
                }
            }
        })
        findViewById<EditText>(R.id.etPhone).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                phone = s.toString()
                // Both stored values are checked, not just this field, e.g. phone "138" with an
                // empty password leaves the button disabled.
                findViewById<BLTextView>(R.id.tvLogin).isEnabled = phone.isNotEmpty() && password.isNotEmpty()
            }

        })
        findViewById<EditText>(R.id.etPassword).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                password = s.toString()
                findViewById<BLTextView>(R.id.tvLogin).isEnabled = phone.isNotEmpty() && password.isNotEmpty()
            }

        })

        findViewById<BLTextView>(R.id.tvLogin).setOnClickListener {
            login()
        }
        findViewById<BLTextView>(R.id.tvRegister).setOnClickListener(RegisterClickListener)
    }

    /**
     * Keeps no reference to the activity and starts registration without finishing this screen.
     */
    object RegisterClickListener : View.OnClickListener{
        override fun onClick(v: View?) {
            ActivityUtils.startActivity(RegisterActivity::class.java)
        }

    }

    private fun login() {
        launchRequest({
            showProgressDialog()
            // Runs inside the request block, so a failure here skips the token write, the visit
            // count and finish, and control goes to the error block below.
            val result = getApiService().login(LoginRequestBean(phone,password)).apiData()
            SPUtils.getInstance().put("token", result.token)
            AgentProfileStore.incrementVisitCount()
            dismissProgressDialog()
            finish()
        },{
            // The error path only hides the dialog; the screen stays open and the typed values
            // remain for a retry.
            dismissProgressDialog()
        })
    }
}
