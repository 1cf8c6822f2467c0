package com.gallenia.app.business

import com.gallenia.app.business.bean.CertifyQueryRequestBean
import com.gallenia.app.business.bean.LoginRequestBean
import com.gallenia.app.business.bean.RegisterRequestBean
import com.gallenia.app.business.bean.SendSmsRequestBean
import com.gallenia.app.business.common.api.ApiException
import com.gallenia.app.business.common.api.RetrofitClient
import com.gallenia.app.business.ui.setting.SettingActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class ApiClientTest : AppTest() {
    private val api get() = RetrofitClient.apiService

    private fun refusal(call: suspend () -> Any?): String =
        assertThrows(ApiException::class.java) { runBlocking { call() } }.message

    @Test
    fun tokenHeaderIsSentOnlyWhenSaved() {
        assertEquals("请先登录", refusal { api.agentProfile().apiData() })
        registerAgent("13800000041", company = "嘉兴云帆纺织有限公司")
        assertEquals("嘉兴云帆纺织有限公司", runBlocking { api.agentProfile().apiData() }.name)
    }

    @Test
    fun refusedRequestShowsServerMessageOnScreen() {
        launch(SettingActivity::class.java)
        idleUntil { toast() != null }
        assertEquals("请先登录", toast())
    }

    @Test
    fun backendRefusesWrongCodeWrongPasswordAndUnknownCertifyId() {
        runBlocking { api.sendSms(SendSmsRequestBean("13800000042")).apiData() }
        val wrongCode = (backend.smsCodes["13800000042"]!!.toInt() + 1) % 1_000_000
        assertEquals("验证码错误", refusal {
            api.register(RegisterRequestBean("13800000042", "%06d".format(wrongCode), "12345678", "12345678", "某公司")).apiData()
        })
        registerAgent("13800000042", password = "12345678")
        assertEquals("手机号或密码错误", refusal { api.login(LoginRequestBean("13800000042", "12345679")).apiData() })
        assertEquals("认证记录不存在", refusal { api.certifyQuery(CertifyQueryRequestBean("no-such-id")).apiData() })
    }
}
