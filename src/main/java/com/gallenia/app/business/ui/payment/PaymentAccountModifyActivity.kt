/*
 * Shows the agent's name and bank details on a payment account screen, taking the profile from the
 * shared store or fetching it once. Editing happens elsewhere: the modify button opens the setting
 * screen and closes this one.
 */
package com.gallenia.app.business.ui.payment

import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import app.agent.cache.AgentProfileStore
import app.popup.ext.getApiService
import app.popup.ext.launchRequest
import com.blankj.utilcode.util.ActivityUtils
import com.gallenia.app.business.R
import com.gallenia.app.business.bean.AgentProfileResultBean
import com.gallenia.app.business.common.base.BaseActivity
import com.noober.background.view.BLTextView

class PaymentAccountModifyActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_payment_account_modify
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // A cached profile is shown at once. Otherwise it is fetched from the API, posted to the
        // store and shown.
        val cachedProfile = AgentProfileStore.profile
        if (cachedProfile == null) {
            refreshAgentProfile()
        } else {
            fillBankInfo(cachedProfile)
        }
    }

    override fun initListener() {
        super.initListener()
        findViewById<BLTextView>(R.id.tvMotify).setOnClickListener {
            ActivityUtils.startActivity(PaymentAccountSettingActivity::class.java)
            // Finishing here removes this screen from the back stack, so going back from the
            // setting screen skips it.
            finish()
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        initToolbar("收款账户管理")
    }

    /**
     * Posts the fetched profile to the store before filling the views, so the cache holds it for
     * later reads; on failure only the progress dialog is hidden and the fields are left unfilled.
     */
    private fun refreshAgentProfile() {
        launchRequest({
            showProgressDialog()
            val response = getApiService().agentProfile().apiData()
            AgentProfileStore.postProfile(response)
            fillBankInfo(response)
            dismissProgressDialog()
        }, {
            dismissProgressDialog()
        })
    }

    private fun fillBankInfo(response: AgentProfileResultBean?) {
        // A null profile leaves all views untouched; a null bank name or account is shown as empty
        // text via orEmpty.
        response ?: return
        findViewById<TextView>(R.id.tvBankAccountName).text = response.name
        val bankInfo = response.bank
        findViewById<EditText>(R.id.etBankName).setText(bankInfo.bankName.orEmpty())
        findViewById<EditText>(R.id.etBankAccount).setText(bankInfo.bankAccount.orEmpty())
    }
}
