/*
 * Tests the shared Retrofit client against the backend. The token header is sent only once a token
 * is saved, a server refusal reaches the screen as a toast, and request bodies stay out of
 * OkHttp's logger.
 */
package com.gallenia.app.business

import com.gallenia.app.business.common.api.ApiException
import com.gallenia.app.business.common.api.RetrofitClient
import com.gallenia.app.business.ui.setting.SettingActivity
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Test

class ApiClientTest : AppTest() {
    private val api get() = RetrofitClient.apiService

    /**
     * Runs the call blocking and returns the message of the ApiException it must throw.
     */
    private fun refusal(call: suspend () -> Any?): String =
        assertThrows(ApiException::class.java) { runBlocking { call() } }.message

    @Test
    fun tokenHeaderIsSentOnlyWhenSaved() {
        // With no token saved the server refuses; after registerAgent saves one, the same call
        // returns the registered company.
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
    fun requestBodiesStayOutOfTheLog() {
        val logged = StringBuilder()
        val handler = object : Handler() {
            override fun publish(record: LogRecord) { logged.appendLine(record.message) }
            override fun flush() {}
            override fun close() {}
        }
        val logger = Logger.getLogger(OkHttpClient::class.java.name).apply { addHandler(handler) }
        // The handler is removed even if registration throws, so later tests log nothing into this
        // builder; the phone number travels only in request bodies, so its absence shows that
        // bodies are not logged.
        try { registerAgent("13800000042") } finally { logger.removeHandler(handler) }
        assertFalse(logged.contains("13800000042"))
    }
}
