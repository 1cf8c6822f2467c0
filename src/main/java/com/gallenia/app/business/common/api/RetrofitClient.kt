package com.gallenia.app.business.common.api

import com.blankj.utilcode.util.AppUtils
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {
    private val okHttpClient: OkHttpClient = OkHttpClient.Builder()
        .callTimeout(10, TimeUnit.SECONDS)
        .addInterceptor(ApiTokenInterceptor())
        .addNetworkInterceptor(HttpLoggingInterceptor().setLevel(
            if (AppUtils.isAppDebug()) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
        ).apply {
            // Only a debug build logs, at BODY level. That also logs headers, so the token header is
            // masked in the log.
            redactHeader("X-Api-Key")
        })
        .build()

    private val retrofit: Retrofit = Retrofit.Builder()
        .client(okHttpClient)
        .baseUrl(ApiService.BASE_URL)
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    /**
     * A getter, so each access creates a new service proxy from the shared Retrofit instance.
     */
    val apiService: ApiService
        get() = retrofit.create(ApiService::class.java)
}
