/*
 * Adds the login token saved under the SPUtils key "token" to each request as an X-Api-Key header;
 * when none is stored, the request goes out unchanged.
 */
package com.gallenia.app.business.common.api

import com.blankj.utilcode.util.SPUtils
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class ApiTokenInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val originRequest = chain.request()
        val builder: Request.Builder = originRequest.newBuilder()
        // get token, add to header
        val token = SPUtils.getInstance().getString("token")
        if (token.isNotEmpty()) {
            builder.addHeader("X-Api-Key", token)
        }
        return chain.proceed(builder.build())
    }
}
