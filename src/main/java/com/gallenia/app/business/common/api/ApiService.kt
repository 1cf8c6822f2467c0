/*
 * Declares the Retrofit endpoints for SMS login, registration, file upload, agent profile and bank
 * data, and certification. Most calls POST a request bean and get back an ApiResult, whose apiData
 * gives the payload or throws ApiException on a nonzero code. uploadFile and getBankInfo take a
 * full URL and return the raw ResponseBody, so no code check applies to them. Paths starting with
 * "/" resolve against the host of BASE_URL.
 */
package com.gallenia.app.business.common.api

import com.gallenia.app.business.bean.AgentProfileResultBean
import com.gallenia.app.business.bean.CertifyInitRequestBean
import com.gallenia.app.business.bean.CertifyInitResultBean
import com.gallenia.app.business.bean.CertifyQueryRequestBean
import com.gallenia.app.business.bean.LoginRequestBean
import com.gallenia.app.business.bean.LoginResultBean
import com.gallenia.app.business.bean.RegisterRequestBean
import com.gallenia.app.business.bean.RegisterResultBean
import com.gallenia.app.business.bean.SaveAgentProfileRequestBean
import com.gallenia.app.business.bean.SaveBankRequestBean
import com.gallenia.app.business.bean.SendSmsRequestBean
import com.gallenia.app.business.bean.SendSmsResultBean
import com.gallenia.app.business.bean.UploadUrlRequestBean
import com.gallenia.app.business.bean.UploadUrlResultBean

import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Url

interface ApiService {
    companion object {
        // The system property api.base.url points runs and tests at another server.
        val BASE_URL = System.getProperty("api.base.url") ?: "https://agent.example"
    }

    @POST("/login/send-sms")
    suspend fun sendSms(@Body request: SendSmsRequestBean): ApiResult<SendSmsResultBean>

    @POST("/login/register")
    suspend fun register(@Body request: RegisterRequestBean): ApiResult<RegisterResultBean>

    @POST("/login/index")
    suspend fun login(@Body request: LoginRequestBean): ApiResult<LoginResultBean>

    @POST("/file/get-signed-url-for-upload")
    suspend fun getSignedUploadUrl(@Body request: UploadUrlRequestBean): ApiResult<UploadUrlResultBean>

    @PUT
    suspend fun uploadFile(@Url url: String, @Body body: RequestBody): ResponseBody

    @POST("/agent/save-profile")
    suspend fun saveAgentProfile(@Body request: SaveAgentProfileRequestBean): ApiResult<Any>

    /**
     * The reply is returned unparsed, so the caller reads and closes the ResponseBody itself.
     */
    @GET
    suspend fun getBankInfo(@Url url: String): ResponseBody

    @POST("/agent/save-bank")
    suspend fun saveBank(@Body request: SaveBankRequestBean): ApiResult<Any>

    /**
     * Takes no body parameter, so only headers go with it, such as the token that
     * ApiTokenInterceptor adds.
     */
    @POST("/agent/profile")
    suspend fun agentProfile(): ApiResult<AgentProfileResultBean>

    @POST("/certify/init")
    suspend fun certifyInit(@Body request: CertifyInitRequestBean): ApiResult<CertifyInitResultBean>

    /**
     * The payload stays untyped, so callers can only use apiData to check the code.
     */
    @POST("/certify/query")
    suspend fun certifyQuery(@Body request: CertifyQueryRequestBean): ApiResult<Any>
}
