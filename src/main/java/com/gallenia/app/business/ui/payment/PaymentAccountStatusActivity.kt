/*
 * Screen that shows the agent's receiving bank as "name|account" and offers three buttons that
 * copy fixed bank details held in string resources. Setup reads the profile cached in
 * AgentProfileStore and fetches it from the API only when that cache is empty, writing the result
 * back to the cache before rendering it. A hint text carries a tappable span that opens the modify
 * screen and closes this one.
 */
package com.gallenia.app.business.ui.payment

import android.os.Bundle
import android.widget.TextView
import app.agent.cache.AgentProfileStore
import app.popup.ext.getApiService
import app.popup.ext.launchRequest
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.SpanUtils
import com.gallenia.app.business.R
import com.gallenia.app.business.bean.AgentProfileResultBean
import com.gallenia.app.business.common.base.BaseActivity
import com.noober.background.view.BLTextView

class PaymentAccountStatusActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_payment_account_status

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        val profile = AgentProfileStore.profile
        if (profile == null) {
            refreshAgentProfile()
        } else {
            showBankInfo(profile)
        }
    }

    override fun initListener() {
        super.initListener()
        findViewById<BLTextView>(R.id.tvCopyReceiveBankName).setOnClickListener(CopyBankNameListener)
        findViewById<BLTextView>(R.id.tvCopyReceiveBankAccountName).setOnClickListener(CopyBankAccountNameListener)
        findViewById<BLTextView>(R.id.tvCopyReceiveBankAccount).setOnClickListener(CopyBankAccountListener)
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        initToolbar("收款账户管理")
        SpanUtils.with(findViewById<TextView>(R.id.tvHint)).run {
            append("为验证账户真实性，请确认您的打款账号是否正确\n若对公户信息填写有误，请点击")
            // Only this appended segment gets the click span, coloured mainBtnColor with no
            // underline; finishing after the start means back does not return to this screen.
            append("修改对公户")
                .setClickSpan(ColorUtils.getColor(R.color.mainBtnColor), false) {
                    ActivityUtils.startActivity(PaymentAccountModifyActivity::class.java)
                    finish()
                }
            // create() writes the built spans into tvHint, so without it the hint stays as laid
            // out.
            create()
        }
    }

    fun refreshAgentProfile() {
        launchRequest({
            showProgressDialog()
            val data = getApiService().agentProfile().apiData()
            // Caching the fetched profile lets a later visit render without a request; both blocks
            // dismiss the progress dialog so it is cleared whichever one runs.
            AgentProfileStore.postProfile(data)
            showBankInfo(data)
            dismissProgressDialog()
        }, {
            dismissProgressDialog()
        })
    }

    fun showBankInfo(profile: AgentProfileResultBean?) {
        // Nothing is written when the profile or its bank is null, so the TextView keeps its
        // layout text; bankName "X" and bankAccount "123" render as "X|123".
        profile?.bank?.let { bank ->
            findViewById<TextView>(R.id.tvPayInfo).text = "${bank.bankName}|${bank.bankAccount}"
        }
    }
}
