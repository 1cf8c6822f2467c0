/*
 * Checks the home screen in its logged-out and logged-in forms. The home refreshes when the visit
 * count in AgentProfileStore changes and picks its form from the stored token. So the later steps
 * change backend data or remove the token, then bump the count.
 */
package com.gallenia.app.business

import android.content.Intent
import android.view.View
import android.widget.TextView
import app.agent.cache.AgentProfileStore
import com.blankj.utilcode.util.SPUtils
import com.gallenia.app.business.ui.MainActivity
import com.gallenia.app.business.ui.login.LoginActivity
import com.gallenia.app.business.ui.setting.SettingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class HomeTest : AppTest() {

    @Test
    fun loggedOutHomeShowsPromptAndOpensLogin() {
        val home = launch(MainActivity::class.java)
        assertEquals(home.getString(R.string.login_register), home.text(R.id.tvLoginStatus))
        assertEquals(View.GONE, home.findViewById<View>(R.id.tvUnfinishOrder).visibility)
        home.click(R.id.tvLoginStatus)
        assertStarted(LoginActivity::class.java)
        home.onBackPressed()
        // Back on the home is expected to start the launcher's home screen.
        assertTrue(nextStarted()!!.hasCategory(Intent.CATEGORY_HOME))
    }

    @Test
    fun loggedInHomeShowsAgentRefreshesAndLogsOut() {
        registerAgent("13800000001", company = "杭州星河商贸有限公司")
        backend.review("13800000001", undelivered = 3)
        val home = launch(MainActivity::class.java)
        // The name comes from an asynchronous profile request, so the test waits for it.
        idleUntil { home.text(R.id.tvLoginStatus) == "杭州星河商贸有限公司" }
        // The loading popup, shown while the home was created, is gone with the reply.
        assertThrows(NoSuchElementException::class.java) { windowView(R.id.tvMsg) }
        // Index 2 of compoundDrawables is the right-hand drawable, which the logged-in form has
        // and the logged-out form lacks.
        assertNotNull(home.findViewById<TextView>(R.id.tvLoginStatus).compoundDrawables[2])
        val badge = home.findViewById<TextView>(R.id.tvUnfinishOrder)
        assertEquals(View.VISIBLE, badge.visibility)
        assertEquals("待发货 3", badge.text.toString())
        home.click(R.id.tvLoginStatus)
        assertStarted(SettingActivity::class.java)

        // A visit-count change refreshes silently: no pending orders hides the badge.
        backend.review("13800000001", undelivered = 0)
        AgentProfileStore.incrementVisitCount()
        idleUntil { badge.visibility == View.GONE }

        // With the token gone, the same change shows the logged-out home.
        SPUtils.getInstance().remove("token", true)
        AgentProfileStore.incrementVisitCount()
        // There is no wait here: with no token, the logged-out form is expected at once, without a
        // request.
        assertEquals(home.getString(R.string.login_register), home.text(R.id.tvLoginStatus))
        assertNull(home.findViewById<TextView>(R.id.tvLoginStatus).compoundDrawables[2])
    }
}
