/*
 * The home screen reflects login state from the stored "token" and shows the agent's name and
 * pending-delivery count. A fetched profile is not drawn directly. refreshAgentProfile posts it to
 * AgentProfileStore, and the profileData observer renders it. visitCount emissions re-check the
 * token, then either reset the screen to logged-out or refetch quietly. Rows open fixed listener
 * objects.
 */
package com.gallenia.app.business.ui

import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.agent.cache.AgentProfileStore
import app.popup.ext.getApiService
import app.popup.ext.launchRequest
import com.gallenia.app.business.R
import com.gallenia.app.business.bean.AgentProfileResultBean
import com.gallenia.app.business.common.base.BaseActivity
import com.noober.background.view.BLLinearLayout
import com.noober.background.view.BLTextView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ResourceUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.StringUtils

class MainActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun initListener() {
        super.initListener()
        findViewById<TextView>(R.id.tvLoginStatus).setOnClickListener(LoginOrSettingsClickListener)
        findViewById<BLLinearLayout>(R.id.llGoodsManager).setOnClickListener(GoodsManagerClickListener)
        findViewById<BLLinearLayout>(R.id.llOrderManager).setOnClickListener(OrderManagerClickListener)
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)

        // With no token, the screen shows the login prompt and hides the badge. With a token, the
        // first fetch shows the progress dialog.
        val token=SPUtils.getInstance().getString("token")
        if(token.isNullOrEmpty()){
            findViewById<TextView>(R.id.tvLoginStatus).run {
                text=StringUtils.getString(R.string.login_register)
                setCompoundDrawables(null,null,null,null)
            }
            findViewById<BLTextView>(R.id.tvUnfinishOrder).visibility=View.GONE
        }else{
            refreshAgentProfile(true)
        }
        // Observers are registered in both branches, so a later login or logout is still picked up
        // through the store.
        observeData()
    }
    fun logout(){
      // The second argument asks SPUtils for a synchronous commit, so the token is gone before any
      // later token check.
      SPUtils.getInstance().remove("token",true)
        findViewById<TextView>(R.id.tvLoginStatus).run {
            text=StringUtils.getString(R.string.login_register)
            setCompoundDrawables(null,null,null,null)
        }
        findViewById<BLTextView>(R.id.tvUnfinishOrder).visibility=View.GONE
    }

    fun observeData() {
        // Each visitCount emission re-reads the token. An empty token resets the UI, and otherwise
        // the profile is refetched without a dialog.
        AgentProfileStore.visitCount.observe(this,{//监控代理商更新
           val token=SPUtils.getInstance().getString("token")
            if(token.isNullOrEmpty()){
                logout()
            }
            else{
                refreshAgentProfile(false)
            }
        })
        // This is the single place profile data reaches the views, including data posted by
        // refreshAgentProfile.
        AgentProfileStore.profileData.observe(this,{agentProfile->
           showAgentProfile(agentProfile)
        })
    }

    /**
     * 刷新代理商信息，并发送
     */
    fun refreshAgentProfile(isShowProgressbar:Boolean=false){
        // The second block also dismisses the dialog, so when the first block does not reach its
        // own dismiss, the dialog still closes.
        launchRequest({
            if(isShowProgressbar){
                showProgressDialog()
            }
            var agentProfile=getApiService().agentProfile().apiData()
            AgentProfileStore.postProfile(agentProfile)
            // The dialog is dismissed only when this call showed it.
            if(isShowProgressbar){
                dismissProgressDialog()
            }
        },{
            if(isShowProgressbar){
                dismissProgressDialog()
            }
        })
    }

    /**
     * 展示代理商信息
     */
    fun showAgentProfile(agentProfile: AgentProfileResultBean){
        findViewById<TextView>(R.id.tvLoginStatus).run {
            text=agentProfile.name
            val drawable=ResourceUtils.getDrawable(R.drawable.ic_arrow_right)
            // setCompoundDrawables needs bounds set first, or the arrow is not drawn.
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            setCompoundDrawables(null,null,drawable,null)
        }
        findViewById<BLTextView>(R.id.tvUnfinishOrder).run {
            // For example, a count of 3 shows "待发货 3", while 0 hides the badge although its text
            // is still updated.
            visibility=if(agentProfile.undeliveredCount!=0) View.VISIBLE else View.GONE
            text="待发货 ${agentProfile.undeliveredCount}"
        }
    }

    override fun onBackPressed() {
        // super is not called, so back sends the user to the home screen instead of finishing this
        // activity.
        ActivityUtils.startHomeActivity()
    }
}
