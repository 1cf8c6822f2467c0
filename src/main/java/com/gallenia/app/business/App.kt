/*
 * Application subclass whose onCreate first initializes the vendor SDK, then requests the OCR
 * access token, with AccessTokenListener handling the callback.
 */
package com.gallenia.app.business

import android.app.Application

import com.baidu.ocr.sdk.OCR

import vendor.sdk.core.setup.SdkInitializer

class App: Application() {

    /**
     * 初始化OCR
     */
    fun initOcrAccessToken() {
        OCR.getInstance(this).initAccessToken(AccessTokenListener(), applicationContext)
    }

    override fun onCreate() {
        super.onCreate()
        SdkInitializer.init(this)
        //初始化OCR
        initOcrAccessToken()
    }
}
