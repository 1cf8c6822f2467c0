/*
 * Shows the dealer's profile and review states, and sends taps on the entity and payment rows to
 * the screen that fits each state. On load it registers observers on AgentProfileStore. It then
 * binds the cached profile, or, if none is cached, fetches one through the API service. Fetched
 * data is published to the store rather than bound directly, so the profileData observer is what
 * updates the views. Logging out removes the stored token, bumps the store's visit count and
 * closes the screen.
 */
package com.gallenia.app.business.ui.setting

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.blankj.utilcode.util.ToastUtils
import com.gallenia.app.business.R
import com.gallenia.app.business.bean.AgentProfileResultBean
import com.gallenia.app.business.common.base.BaseActivity
import com.gallenia.app.business.ui.about.AboutActivity
import com.gallenia.app.business.ui.apply.ApplySuccessActivity
import com.gallenia.app.business.ui.apply.CompanyInfoActivity
import com.gallenia.app.business.ui.payment.PaymentAccountModifyActivity
import com.gallenia.app.business.ui.payment.PaymentAccountSettingActivity
import com.gallenia.app.business.ui.payment.PaymentAccountStatusActivity
import com.noober.background.view.BLLinearLayout
import com.noober.background.view.BLTextView
import app.agent.cache.AgentProfileStore
import app.popup.ext.getApiService
import app.popup.ext.launchRequest
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.SPUtils

class SettingActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_setting
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        initToolbar("经销商信息")
    }

    override fun loadData(savedInstanceState: Bundle?) {
        super.loadData(savedInstanceState)
        // Observers are registered before the cache check so that a profile published by the
        // refresh below is caught and bound.
        observeData()
        // A cached profile is bound at once without a network call.
        val cache = AgentProfileStore.profile
        if (cache == null) {
            refreshAgentProfile()
        } else {
            bindAgentProfile(cache)
        }
    }

    override fun initListener() {
        super.initListener()
        findViewById<BLLinearLayout>(R.id.llAbout).setOnClickListener(AboutNavigateClick)
        findViewById<BLTextView>(R.id.tvLogout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val builder: AlertDialog.Builder = AlertDialog.Builder(this@SettingActivity)
                builder.setTitle("提示")
                builder.setMessage("是否退出当前账号？")
                builder.setPositiveButton("确认", object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        // With the commit flag set to true, SPUtils writes the token removal
                        // synchronously, before the visit count changes and the screen closes.
                        SPUtils.getInstance().remove("token", true)
                        // Changing visitCount also fires the observer in observeData, which
                        // calls refreshAgentProfile.
                        AgentProfileStore.incrementVisitCount()
                        finish()
                    }
                })
                // A null listener makes the cancel button only dismiss the dialog.
                builder.setNegativeButton("取消", null)
                builder.show()
            }
        })
    }

    fun observeData() {
        // Any change of visitCount, such as the logout increment, refetches the profile; the
        // handler ignores the new count value.
        AgentProfileStore.visitCount.observe(this) { refreshAgentProfile() }
        AgentProfileStore.profileData.observe(this) { bean ->
            bindAgentProfile(bean)
        }
    }

    fun refreshAgentProfile() {
        // The progress dialog is shown inside the request block. If agentProfile or apiData
        // throws, postProfile is skipped and the error branch only hides the dialog, leaving the
        // current views unchanged.
        launchRequest(
            block = {
                showProgressDialog()
                val bean = getApiService().agentProfile().apiData()
                AgentProfileStore.postProfile(bean)
                dismissProgressDialog()
            },
            error = {
                dismissProgressDialog()
            }
        )
    }

    /**
     * A null bean leaves every view and listener untouched. A status code outside the handled ones
     * gives an empty status text and sets no new row listener, so a listener from an earlier bind
     * stays in place.
     */
    fun bindAgentProfile(bean : AgentProfileResultBean?) {
        if (bean != null){
            val tvCompanyName = findViewById<TextView>(R.id.tvCompanyName)
            tvCompanyName.setText(bean.name)

            val tvCompanyRegion = findViewById<TextView>(R.id.tvCompanyRegion)
            tvCompanyRegion.setText(bean.region)

            val tvStatus = findViewById<TextView>(R.id.tvStatus)
            var profileReviewStatus = ""
            when(bean.profileReviewStatus){
                1 -> {
                    profileReviewStatus = "审核中"
                    findViewById<BLLinearLayout>(R.id.llDealerSetting).setOnClickListener(ApplySuccessNavigateClick)
                }
                2 -> {
                    profileReviewStatus = "通过"
                    findViewById<BLLinearLayout>(R.id.llDealerSetting).setOnClickListener(CompanyInfoFromPassedClick)
                }
                3 -> {
                    profileReviewStatus = "驳回"
                    findViewById<BLLinearLayout>(R.id.llDealerSetting).setOnClickListener(CompanyInfoFromRejectedClick)
                }
            }
            tvStatus.setText(profileReviewStatus)

            val tvReceiveStatus = findViewById<TextView>(R.id.tvReceiveStatus)
            var bankReviewStatus = ""
            // For example, profileReviewStatus 2 with bankReviewStatus 0 shows the pending text,
            // and a tap opens the account setting screen through ProfileNotReviewedClick. Bank
            // status 2 clears the text and makes the row open the modify screen.
            when(bean.bankReviewStatus){
                0 -> {
                    bankReviewStatus = "待提交"
                    findViewById<BLLinearLayout>(R.id.llReceiveSetting).setOnClickListener(ProfileNotReviewedClick(bean))
                }
                1 -> {
                    bankReviewStatus = "审核中"
                    findViewById<BLLinearLayout>(R.id.llReceiveSetting).setOnClickListener(PaymentStatusNavigateClick)
                }
                2 -> {
                    bankReviewStatus = ""
                    findViewById<BLLinearLayout>(R.id.llReceiveSetting).setOnClickListener(PaymentModifyNavigateClick)
                }
                3 -> {
                    bankReviewStatus = "驳回"
                    findViewById<BLLinearLayout>(R.id.llReceiveSetting).setOnClickListener(PaymentSettingNavigateClick)
                }
            }
            tvReceiveStatus.setText(bankReviewStatus)
        }
    }

    /**
     * The navigation listeners are stateless singletons, so each bind reuses the same instance for
     * a row.
     */
    private object ApplySuccessNavigateClick : View.OnClickListener {
        override fun onClick(view: View) {
            ActivityUtils.startActivity(ApplySuccessActivity::class.java)
        }
    }

    /**
     * Holds the bean from the bind that created it, so the check uses that snapshot and not later
     * store data. A null bean, or any profile status other than 2, only shows a toast.
     */
    private class ProfileNotReviewedClick(
        private val bean: AgentProfileResultBean?
    ) : View.OnClickListener {
        override fun onClick(view: View) {
            if (bean?.profileReviewStatus != 2) {
                ToastUtils.showShort("请先完成主体审核")
            } else {
                ActivityUtils.startActivity(PaymentAccountSettingActivity::class.java)
            }
        }
    }

    private object PaymentModifyNavigateClick : View.OnClickListener {
        override fun onClick(view: View) {
            ActivityUtils.startActivity(PaymentAccountModifyActivity::class.java)
        }
    }

    private object PaymentSettingNavigateClick : View.OnClickListener {
        override fun onClick(view: View) {
            ActivityUtils.startActivity(PaymentAccountSettingActivity::class.java)
        }
    }

    private object PaymentStatusNavigateClick : View.OnClickListener {
        override fun onClick(view: View) {
            ActivityUtils.startActivity(PaymentAccountStatusActivity::class.java)
        }
    }

    private object CompanyInfoFromPassedClick : View.OnClickListener {
        override fun onClick(view: View) {
            CompanyInfoActivity.start(true)
        }
    }

    private object CompanyInfoFromRejectedClick : View.OnClickListener {
        override fun onClick(view: View) {
            CompanyInfoActivity.start(true)
        }
    }

    /**
     * Set once in initListener, unlike the status rows, whose listeners are chosen on each bind.
     */
    private object AboutNavigateClick : View.OnClickListener {
        override fun onClick(view: View) {
            ActivityUtils.startActivity(AboutActivity::class.java)
        }
    }
}
