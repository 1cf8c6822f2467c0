/*
 * Checks the settings screen and the payment account screens. The settings labels and row targets
 * follow the two review statuses in the cached profile. Each case changes the backend, bumps the
 * visit count so the profile is fetched again, and waits until the store holds the new statuses
 * before reading the screen. The payment tests cover the account text, the copy buttons, fetching
 * a profile when none is cached, and saving a new account.
 */
package com.gallenia.app.business

import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.agent.cache.AgentProfileStore
import com.blankj.utilcode.util.SPUtils
import com.gallenia.app.business.ui.MainActivity
import com.gallenia.app.business.ui.about.AboutActivity
import com.gallenia.app.business.ui.apply.ApplySuccessActivity
import com.gallenia.app.business.ui.apply.CompanyInfoActivity
import com.gallenia.app.business.ui.payment.PaymentAccountModifyActivity
import com.gallenia.app.business.ui.payment.PaymentAccountSettingActivity
import com.gallenia.app.business.ui.payment.PaymentAccountStatusActivity
import com.gallenia.app.business.ui.setting.SettingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

class SettingsTest : AppTest() {
    /**
     * One review state: profile and bank are the statuses set on the backend, and labels are the
     * two status texts expected. Dealer is the screen the dealer row opens, and receive is the
     * screen the receive row opens, or null when that row is refused with a toast.
     */
    private class Case(val profile: Int, val bank: Int, status: String, receiveStatus: String, val dealer: Class<*>, val receive: Class<*>?) {
        val labels = status to receiveStatus
    }

    @Test
    fun settingsLabelsAndRowsFollowReviewStatuses() {
        registerAgent("13800000081", company = "杭州星河商贸有限公司")
        // Unlike the first case below, so that each case waits for a fetch of its own.
        backend.review("13800000081", profileStatus = 1, bankStatus = 1, region = "浙江省杭州市")
        val setting = launch(SettingActivity::class.java)
        // Waits for the first fetch before reading the name and region, which come from the same
        // reply.
        idleUntil { setting.text(R.id.tvStatus) == "审核中" }
        assertEquals("杭州星河商贸有限公司", setting.text(R.id.tvCompanyName))
        assertEquals("浙江省杭州市", setting.text(R.id.tvCompanyRegion))
        for (case in listOf(
            Case(1, 0, "审核中", "待提交", ApplySuccessActivity::class.java, null),
            Case(2, 0, "通过", "待提交", CompanyInfoActivity::class.java, PaymentAccountSettingActivity::class.java),
            Case(3, 1, "驳回", "审核中", CompanyInfoActivity::class.java, PaymentAccountStatusActivity::class.java),
            Case(2, 2, "通过", "", CompanyInfoActivity::class.java, PaymentAccountModifyActivity::class.java),
            Case(2, 3, "通过", "驳回", CompanyInfoActivity::class.java, PaymentAccountSettingActivity::class.java),
        )) {
            backend.review("13800000081", profileStatus = case.profile, bankStatus = case.bank)
            // Bumping the visit count is expected to make the settings screen fetch the profile
            // again.
            AgentProfileStore.incrementVisitCount()
            // Waits until the stored profile carries both new statuses, so the labels are read
            // only after the refresh.
            idleUntil { AgentProfileStore.profile?.let { it.profileReviewStatus == case.profile && it.bankReviewStatus == case.bank } == true }
            // In the table, bank status 2 is the one case whose account label is expected to be
            // empty.
            assertEquals(case.labels, setting.text(R.id.tvStatus) to setting.text(R.id.tvReceiveStatus))
            setting.click(R.id.llDealerSetting)
            assertStarted(case.dealer)
            setting.click(R.id.llReceiveSetting)
            // While the profile is in review (status 1), the receive row only shows a toast. Once
            // it is approved, bank 0 and 3 open the setting screen, 1 the status screen and 2 the
            // modify screen.
            if (case.receive == null) assertEquals("请先完成主体审核", toast()) else assertStarted(case.receive)
        }
        setting.click(R.id.llAbout)
        assertStarted(AboutActivity::class.java)
    }

    @Test
    fun logoutAfterConfirmingShowsHomeLoggedOut() {
        registerAgent("13800000082", company = "杭州星河商贸有限公司")
        val home = launch(MainActivity::class.java)
        idleUntil { home.text(R.id.tvLoginStatus) == "杭州星河商贸有限公司" }
        val setting = launch(SettingActivity::class.java)
        setting.click(R.id.tvLogout)
        // The logout click is expected to show an AlertDialog, and the test confirms with its
        // positive button.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(setting.isFinishing)
        assertEquals("", SPUtils.getInstance().getString("token"))
        // The home launched earlier has already switched to its logged-out form.
        assertEquals(home.getString(R.string.login_register), home.text(R.id.tvLoginStatus))
    }

    @Test
    fun paymentStatusShowsAccountLinksToModifyAndCopies() {
        registerAgent("13800000091")
        backend.agents["13800000091"]!!.apply { bankName = "工商银行西湖支行"; bankAccount = "6222000011112222" }
        val status = launch(PaymentAccountStatusActivity::class.java)
        // The account line is the bank name and the account number joined by a vertical bar.
        idleUntil { status.text(R.id.tvPayInfo) == "工商银行西湖支行|6222000011112222" }
        val hint = status.findViewById<TextView>(R.id.tvHint)
        // single() fails the test unless the hint holds exactly one clickable span.
        val link = (hint.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java).single() }
        link.onClick(hint)
        assertStarted(PaymentAccountModifyActivity::class.java)
        assertTrue(status.isFinishing)
        val clipboard = RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Each copy button is paired with a string resource, and the clipboard must hold that
        // resource's text.
        for ((button, text) in listOf(R.id.tvCopyReceiveBankName to R.string.bank_name, R.id.tvCopyReceiveBankAccountName to R.string.bank_account_name,
            R.id.tvCopyReceiveBankAccount to R.string.bank_account)) {
            status.click(button)
            assertEquals(status.getString(text), clipboard.primaryClip!!.getItemAt(0).text.toString())
            assertEquals("已复制到剪切板", toast())
        }
    }

    @Test
    fun paymentModifyFetchesProfileWhenNoneIsCached() {
        registerAgent("13800000092", company = "宁波远帆贸易有限公司")
        backend.agents["13800000092"]!!.apply { bankName = "农业银行鄞州支行"; bankAccount = "6228000033334444" }
        // Nothing is cached, so the modify screen has to fetch the profile itself.
        assertNull(AgentProfileStore.profile)
        val modify = launch(PaymentAccountModifyActivity::class.java)
        idleUntil { modify.text(R.id.etBankAccount) == "6228000033334444" }
        // The account name shown is the company name given at registration.
        assertEquals("宁波远帆贸易有限公司", modify.text(R.id.tvBankAccountName))
        assertEquals("农业银行鄞州支行", modify.text(R.id.etBankName))
        modify.click(R.id.tvMotify)
        assertStarted(PaymentAccountSettingActivity::class.java)
    }

    @Test
    fun paymentSettingSavesAccountAndShowsItsStatus() {
        registerAgent("13800000093")
        val setting = launch(PaymentAccountSettingActivity::class.java)
        setting.type(R.id.etBankName, "建设银行滨江支行")
        setting.type(R.id.etBankAccount, "6217000055556666")
        setting.click(R.id.tvSubmit)
        idleUntil { setting.isFinishing }
        val agent = backend.agents["13800000093"]!!
        // Saving puts the account under review, so the backend record shows status 1.
        assertEquals(Triple("建设银行滨江支行", "6217000055556666", 1), Triple(agent.bankName, agent.bankAccount, agent.bankReviewStatus))
        assertStarted(PaymentAccountStatusActivity::class.java)
        // A fresh status screen is expected to show the saved account without waiting.
        assertEquals("建设银行滨江支行|6217000055556666", launch(PaymentAccountStatusActivity::class.java).text(R.id.tvPayInfo))
    }
}
