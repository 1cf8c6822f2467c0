/*
 * Final registration step: collects a company name, a password and its confirmation, copies each
 * into the RegisterRequestBean passed from the previous screen, and submits it. Three text
 * watchers keep the string fields and the request in sync and enable the register button once all
 * three are non-empty; the click then checks length and match before sending. On success the
 * returned token is saved, the visit count is incremented, both registration screens are closed
 * and CompanyInfoActivity opens.
 */
package com.gallenia.app.business.ui.register

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import app.agent.cache.AgentProfileStore
import app.popup.ext.getApiService
import app.popup.ext.launchRequest
import com.gallenia.app.business.R
import com.gallenia.app.business.bean.RegisterRequestBean
import com.gallenia.app.business.common.base.BaseActivity
import com.gallenia.app.business.ui.apply.CompanyInfoActivity
import com.noober.background.view.BLTextView

class PasswordSettingActivity : BaseActivity() {

    /**
     * Each flag records whether its field shows plain text; both start false, so the first tap on
     * an eye switches that field to plain text.
     */
    private var passwordVisible = false
    private var confirmPasswordVisible = false
    /**
     * Mirrors of the three inputs, updated on every edit, so the enable rule and the click checks
     * read them without querying the views.
     */
    private var company = ""
    private var password = ""
    private var passwordConfirm = ""
    /**
     * Must be assigned in initView before any watcher fires, or the lateinit access throws.
     */
    private lateinit var registerRequest: RegisterRequestBean

    override fun getLayoutId(): Int = R.layout.activity_password

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // Falls back to an empty bean when no EXTRA_REGISTER parcel was sent, so the watchers
        // still have a request to write into.
        registerRequest = intent.extras?.getParcelable<RegisterRequestBean>("EXTRA_REGISTER") ?: RegisterRequestBean()
    }

    override fun initListener() {
        super.initListener()
        findViewById<EditText>(R.id.etCompany).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                company = s.toString()
                registerRequest.companyName = company
                // Re-evaluates the length indicator from the last stored password; a 7-character
                // password leaves it unchecked.
                findViewById<CheckBox>(R.id.cbPasswordLength).isChecked = password.length in 8..20
                // Enables only when all three fields are non-empty; length and match are checked
                // later, on click.
                findViewById<BLTextView>(R.id.tvRegister).isEnabled =
                    company.isNotEmpty() && password.isNotEmpty() && passwordConfirm.isNotEmpty()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        findViewById<EditText>(R.id.etPassword).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                password = s.toString()
                registerRequest.password = password
                // The range is inclusive: 8 and 20 characters check the box, 21 clears it.
                findViewById<CheckBox>(R.id.cbPasswordLength).isChecked = password.length in 8..20
                findViewById<BLTextView>(R.id.tvRegister).isEnabled =
                    company.isNotEmpty() && password.isNotEmpty() && passwordConfirm.isNotEmpty()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        // Confirmation edits refresh only the enable rule, not the length indicator.
        findViewById<EditText>(R.id.etComfirmPassword).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                passwordConfirm = s.toString()
                registerRequest.passwordRe = passwordConfirm
                findViewById<BLTextView>(R.id.tvRegister).isEnabled =
                    company.isNotEmpty() && password.isNotEmpty() && passwordConfirm.isNotEmpty()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        findViewById<BLTextView>(R.id.tvRegister).setOnClickListener {
            // Length is checked before the match, so "abc" confirmed as "abd" reports the length
            // error first; only when both checks pass is the request sent.
            if (password.length !in 8..20) {
                ToastUtils.showShort("密码长度必须8~20位！")
                return@setOnClickListener
            }
            if (password != passwordConfirm) {
                ToastUtils.showShort("前后密码不一致！")
                return@setOnClickListener
            }
            requestRegister()
        }
        findViewById<ImageView>(R.id.ivPasswordEye).setOnClickListener {
            // The flag holds the state before the tap: when true the field is masked again with
            // the open icon, otherwise plain text is shown with the closed icon, and the flag then
            // flips.
            if (passwordVisible) {
                findViewById<EditText>(R.id.etPassword).transformationMethod = PasswordTransformationMethod.getInstance()
                findViewById<ImageView>(R.id.ivPasswordEye).setImageResource(R.mipmap.login_icon_eye_open)
            } else {
                findViewById<EditText>(R.id.etPassword).transformationMethod = HideReturnsTransformationMethod.getInstance()
                findViewById<ImageView>(R.id.ivPasswordEye).setImageResource(R.mipmap.login_icon_eye_close)
            }
            // Swapping the transformation method can move the caret, so it is put back at the end
            // of the text.
            findViewById<EditText>(R.id.etPassword).setSelection(findViewById<EditText>(R.id.etPassword).text.length)
            passwordVisible = !passwordVisible
        }
        // Same toggle as above for the confirmation field, driven by its own flag.
        findViewById<ImageView>(R.id.ivComfirmPasswordEye).setOnClickListener {
            if (confirmPasswordVisible) {
                findViewById<EditText>(R.id.etComfirmPassword).transformationMethod = PasswordTransformationMethod.getInstance()
                findViewById<ImageView>(R.id.ivComfirmPasswordEye).setImageResource(R.mipmap.login_icon_eye_open)
            } else {
                findViewById<EditText>(R.id.etComfirmPassword).transformationMethod = HideReturnsTransformationMethod.getInstance()
                findViewById<ImageView>(R.id.ivComfirmPasswordEye).setImageResource(R.mipmap.login_icon_eye_close)
            }
            findViewById<EditText>(R.id.etComfirmPassword).setSelection(findViewById<EditText>(R.id.etComfirmPassword).text.length)
            confirmPasswordVisible = !confirmPasswordVisible
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        setToolbarTitleRes(R.string.password_setting)
    }

    fun requestRegister() {
        launchRequest({
            showProgressDialog()
            // The request carries whatever the watchers last wrote into companyName, password and
            // passwordRe.
            val data = getApiService().register(registerRequest).apiData()
            SPUtils.getInstance().put("token", data.token)
            AgentProfileStore.incrementVisitCount()
            // The token is stored before the screens close; finishing RegisterActivity and this
            // class clears the registration flow from the back stack before CompanyInfoActivity
            // starts.
            ActivityUtils.finishActivity(RegisterActivity::class.java)
            ActivityUtils.finishActivity(PasswordSettingActivity::class.java)
            ActivityUtils.startActivity(CompanyInfoActivity::class.java)
            dismissProgressDialog()
        }, {
            // The second block also dismisses the dialog, so it is cleared whichever block runs.
            dismissProgressDialog()
        })
    }
}
