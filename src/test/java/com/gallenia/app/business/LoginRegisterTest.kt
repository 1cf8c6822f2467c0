/*
 * Checks logging in and the two-step registration. Requests reply asynchronously, so each step
 * waits with idleUntil for a toast, a closed screen or a stored code before it checks anything.
 * Step one carries the phone and SMS code to step two as a RegisterRequestBean extra. Step two
 * adds the company and password, registers, stores the token and moves on to company info.
 */
package com.gallenia.app.business

import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.text.method.HideReturnsTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.CheckBox
import android.widget.TextView
import app.agent.cache.AgentProfileStore
import com.blankj.utilcode.util.SPUtils
import com.gallenia.app.business.bean.RegisterRequestBean
import com.gallenia.app.business.ui.MainActivity
import com.gallenia.app.business.ui.apply.CompanyInfoActivity
import com.gallenia.app.business.ui.login.LoginActivity
import com.gallenia.app.business.ui.register.PasswordSettingActivity
import com.gallenia.app.business.ui.register.RegisterActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class LoginRegisterTest : AppTest() {

    @Test
    fun loginRefusedStaysThenSucceedsAndHomeShowsName() {
        registerAgent("13800000011", password = "goodpass1", company = "宁波远帆贸易有限公司")
        // Registering stores a token, so it is removed to start logged out with an existing
        // account.
        SPUtils.getInstance().remove("token", true)
        // The home is launched first so it can be seen updating after login without a relaunch.
        val home = launch(MainActivity::class.java)
        val login = launch(LoginActivity::class.java)
        assertFalse(login.findViewById<TextView>(R.id.tvLogin).isEnabled)
        login.findViewById<View>(R.id.etPhone).requestFocus()
        // The focused field's underline takes the primary color and goes back to black when focus
        // moves on.
        assertEquals(login.getColor(R.color.color_primary), (login.findViewById<View>(R.id.ivPhoneLine).background as ColorDrawable).color)
        login.findViewById<View>(R.id.etPassword).requestFocus()
        assertEquals(login.getColor(R.color.color_black), (login.findViewById<View>(R.id.ivPhoneLine).background as ColorDrawable).color)
        assertEquals(login.getColor(R.color.color_primary), (login.findViewById<View>(R.id.ivPasswordLine).background as ColorDrawable).color)
        login.type(R.id.etPhone, "13800000011")
        login.type(R.id.etPassword, "wrongpass")
        assertTrue(login.findViewById<TextView>(R.id.tvLogin).isEnabled)
        login.click(R.id.tvLogin)
        idleUntil { toast() != null }
        assertEquals("手机号或密码错误", toast())
        assertFalse(login.isFinishing)
        // A refused login leaves no token; SPUtils gives an empty string for a missing key.
        assertEquals("", SPUtils.getInstance().getString("token"))

        login.type(R.id.etPassword, "goodpass1")
        login.click(R.id.tvLogin)
        idleUntil { login.isFinishing }
        assertTrue(SPUtils.getInstance().getString("token").isNotEmpty())
        idleUntil { home.text(R.id.tvLoginStatus) == "宁波远帆贸易有限公司" }
    }

    @Test
    fun registerStepOneSendsCodeCountsDownAndNeedsPrivacyBox() {
        val register = launch(RegisterActivity::class.java)
        val getCode = register.findViewById<TextView>(R.id.tvGetAuthCode)
        register.type(R.id.etPhone, "13800000021")
        register.click(R.id.tvGetAuthCode)
        idleUntil { toast() != null }
        assertEquals("验证码已发送", toast())
        assertFalse(getCode.isEnabled)
        // The countdown starts at 60 seconds and keeps the button disabled.
        assertEquals("倒计时 60s", getCode.text.toString())
        // Advancing the main looper 61 seconds runs the whole countdown, after which the button is
        // enabled with its first text again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertTrue(getCode.isEnabled)
        assertEquals("获取验证码", getCode.text.toString())

        register.type(R.id.etAuthCode, backend.smsCodes["13800000021"]!!)
        register.click(R.id.tvApplyIn)
        // The privacy box must be checked before step two opens.
        assertEquals("请先勾选隐私协议", toast())
        register.findViewById<CheckBox>(R.id.cb).isChecked = true
        register.click(R.id.tvApplyIn)
        val request = assertStarted(PasswordSettingActivity::class.java).getParcelableExtra<RegisterRequestBean>("EXTRA_REGISTER")!!
        assertEquals("13800000021", request.phone)
        assertEquals(backend.smsCodes["13800000021"], request.code)
    }

    @Test
    fun registerStepTwoChecksPasswordsThenRegisters() {
        val register = launch(RegisterActivity::class.java)
        register.type(R.id.etPhone, "13800000031")
        register.click(R.id.tvGetAuthCode)
        // The code is sent asynchronously, so the test waits until one is stored before passing it
        // on.
        idleUntil { backend.smsCodes["13800000031"] != null }
        val password = launch(PasswordSettingActivity::class.java) {
            putExtra("EXTRA_REGISTER", RegisterRequestBean("13800000031", backend.smsCodes["13800000031"]!!))
        }
        password.type(R.id.etCompany, "温州启明电子有限公司")
        // The cases are two length failures (7 and 21 characters) and one mismatch of two valid
        // 8-character passwords; each must keep the screen open and show its toast.
        for ((first, second, message) in listOf(
            Triple("1234567", "1234567", "密码长度必须8~20位！"),
            Triple("a".repeat(21), "a".repeat(21), "密码长度必须8~20位！"),
            Triple("12345678", "12345679", "前后密码不一致！"),
        )) {
            password.type(R.id.etPassword, first)
            password.type(R.id.etComfirmPassword, second)
            // The length box tracks the first field: 7 or 21 characters leave it unchecked, 8
            // checks it.
            assertEquals(first.length in 8..20, password.findViewById<CheckBox>(R.id.cbPasswordLength).isChecked)
            password.click(R.id.tvRegister)
            assertEquals(message, toast())
        }
        // The password field still holds 12345678 from the last case, so only the confirmation is
        // changed.
        password.type(R.id.etComfirmPassword, "12345678")
        password.click(R.id.ivPasswordEye)
        assertTrue(password.findViewById<EditText>(R.id.etPassword).transformationMethod is HideReturnsTransformationMethod)
        password.click(R.id.tvRegister)
        idleUntil { password.isFinishing }
        // A successful registration also closes the step-one screen.
        assertTrue(register.isFinishing)
        // Registration is expected to leave the visit count at 1.
        assertEquals(1, AgentProfileStore.visitCount.value)
        assertTrue(SPUtils.getInstance().getString("token").isNotEmpty())
        assertStarted(CompanyInfoActivity::class.java)
        // The company typed in step two becomes the account's name.
        assertEquals("温州启明电子有限公司", backend.agents["13800000031"]!!.name)
    }
}
