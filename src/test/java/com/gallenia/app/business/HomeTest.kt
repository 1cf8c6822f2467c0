package com.gallenia.app.business

import android.view.View
import com.gallenia.app.business.ui.MainActivity
import com.gallenia.app.business.ui.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Test

class HomeTest : AppTest() {

    @Test
    fun loggedOutHomeShowsPromptAndOpensLogin() {
        val home = launch(MainActivity::class.java)
        assertEquals(home.getString(2131689552), home.text(R.id.tvLoginStatus))
        assertEquals(View.GONE, home.findViewById<View>(R.id.tvUnfinishOrder).visibility)
        home.click(R.id.tvLoginStatus)
        assertStarted(LoginActivity::class.java)
    }
}
