/*
 * Collects a bank account and bank name and saves them through the API inside launchRequest. On
 * success it fetches the agent profile into the shared store, opens the payment status screen and
 * closes itself. On any failure the toast comes from launchRequest, the progress dialog is
 * dismissed and the screen stays open.
 */
package com.gallenia.app.business.ui.payment

import android.os.Bundle
import android.widget.EditText
import app.agent.cache.AgentProfileStore
import app.popup.ext.getApiService
import app.popup.ext.launchRequest
import com.blankj.utilcode.util.ActivityUtils
import com.gallenia.app.business.R
import com.gallenia.app.business.bean.SaveBankRequestBean
import com.gallenia.app.business.common.base.BaseActivity
import com.noober.background.view.BLTextView

class PaymentAccountSettingActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_payment_account_setting

    override fun initListener() {
        super.initListener()
        findViewById<BLTextView>(R.id.tvSubmit).setOnClickListener {
            saveBank()
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        initToolbar("收款账户设置")
    }

    /**
     * Saves the account, then caches the profile again so that the status screen shows it.
     */
    private fun saveBank() {
        launchRequest({
            showProgressDialog()
            getApiService().saveBank(SaveBankRequestBean(
                findViewById<EditText>(R.id.etBankAccount).text.toString(),
                findViewById<EditText>(R.id.etBankName).text.toString()
            )).apiData()
            // Runs only after the save returned; if this fetch throws, the account is already
            // saved but the store keeps its old profile and the screen stays open.
            AgentProfileStore.postProfile(getApiService().agentProfile().apiData())
            dismissProgressDialog()
            ActivityUtils.startActivity(PaymentAccountStatusActivity::class.java)
            finish()
        }, {
            dismissProgressDialog()
        })
    }
}
