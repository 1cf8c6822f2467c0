/*
 * Runs the registration screen, where the user enters a phone number and an SMS code. Two text
 * watchers copy the field contents into phone and authCode, and they enable the buttons from those
 * values. The code button calls sendSms. When that call succeeds, a countdown starts, and the
 * countdown field is shared with the phone watcher so the button is only re-enabled once the
 * countdown ends. Submitting with the agreement box checked hands phone and code to
 * PasswordSettingActivity.
 */
package com.gallenia.app.business.ui.register

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import app.popup.ext.getApiService
import app.popup.ext.launchRequest
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.ToastUtils
import com.gallenia.app.business.R
import com.gallenia.app.business.bean.RegisterRequestBean
import com.gallenia.app.business.bean.SendSmsRequestBean
import com.gallenia.app.business.common.base.BaseActivity
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ColorUtils
import kotlinx.android.synthetic.main.activity_register.*
import kotlinx.coroutines.delay

class RegisterActivity :BaseActivity() {


    private var phone : String = ""
    private var authCode: String = ""
    // seconds left before another auth code can be requested; 60 means no countdown is running
    private var countdown = 60


    override fun getLayoutId(): Int {
        return R.layout.activity_register
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)

        // Only the second appended run gets the click span: accent color, no underline (false),
        // and a tap opens the privacy page through PrivacyLinkClickListener.
        SpanUtils.with(tvProtocol)
            .append("已同意")
            .append("《隐私协议》")
            .setClickSpan(ColorUtils.getColor(R.color.color_FF6618), false, PrivacyLinkClickListener)
            .create()
    }

    override fun initListener() {
        super.initListener()
        // While a field has focus, its underline turns accent and the other field's underline
        // turns dark. On blur, the colors swap.
        etPhone.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus){
                ivPhoneLine.setBackgroundColor(ColorUtils.getColor(R.color.color_FF6618))
                ivPasswordLine.setBackgroundColor(ColorUtils.getColor(R.color.color_333333))
            } else {
                ivPhoneLine.setBackgroundColor(ColorUtils.getColor(R.color.color_333333))
                ivPasswordLine.setBackgroundColor(ColorUtils.getColor(R.color.color_FF6618))
            }
        }
        etPhone.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                phone = s.toString()
                // Apply needs both fields non-empty. Both watchers recompute this because either
                // field may change last.
                tvApplyIn.isEnabled = phone.isNotEmpty() && authCode.isNotEmpty()
                // The code button is only updated while no countdown runs, so typing during a
                // cooldown cannot re-enable it early.
                if (countdown == 60){
                    tvGetAuthCode.isEnabled = phone.isNotEmpty()
                }
            }
        })
        etAuthCode.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus){
                ivPasswordLine.setBackgroundColor(ColorUtils.getColor(R.color.color_FF6618))
                ivPhoneLine.setBackgroundColor(ColorUtils.getColor(R.color.color_333333))
            } else {
                ivPasswordLine.setBackgroundColor(ColorUtils.getColor(R.color.color_333333))
                ivPhoneLine.setBackgroundColor(ColorUtils.getColor(R.color.color_FF6618))
            }
        }
        etAuthCode.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                authCode = s.toString()
                tvApplyIn.isEnabled = phone.isNotEmpty() && authCode.isNotEmpty()
            }
        })
        tvGetAuthCode.setOnClickListener {
            getAuthCode()
        }
        tvApplyIn.setOnClickListener {
            // The code is not verified here. Phone and code travel together as the EXTRA_REGISTER
            // parcel, and nothing is sent unless the agreement box is checked.
            if (cb.isChecked){
                val bundle = Bundle()
                bundle.putParcelable("EXTRA_REGISTER", RegisterRequestBean(phone,authCode))
                ActivityUtils.startActivity(bundle,PasswordSettingActivity::class.java)
            } else {
                ToastUtils.showShort("请先勾选隐私协议")
            }
        }
    }


    /**
     * Shows a progress dialog while sendSms runs with the current phone. On success it toasts the
     * returned msg and starts the cooldown. The error block only closes the dialog, so no
     * countdown starts and the button stays usable for a retry.
     */
    private fun getAuthCode(){
        launchRequest(block = {
            showProgressDialog()
            val data = getApiService().sendSms(SendSmsRequestBean(phone = phone)).apiData()
            dismissProgressDialog()
            ToastUtils.showShort(data.msg)
            showCountdown()
        },error = {
            dismissProgressDialog()
        })
    }


    private fun showCountdown(){
        launchRequest(block = {
            tvGetAuthCode.isEnabled = false
            while (countdown > 0) {
                // The postfix decrement shows the value before lowering it: the label goes 60s,
                // 59s … 1s, one per second, so about 60 seconds pass before countdown reaches 0.
                // Afterwards the label is restored and countdown is reset to 60 for the watcher
                // check.
                tvGetAuthCode.text = "倒计时 ${countdown--}s"
                delay(1000)
            }
            tvGetAuthCode.text = "获取验证码"
            tvGetAuthCode.isEnabled = true
            countdown = 60
        })

    }


}
