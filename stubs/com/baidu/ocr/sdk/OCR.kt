// Stand-in for the Baidu OCR SDK, which no registry serves. Its cloud recognition rests on a
// licence file that this app does not have, so no access token is ever granted: every token
// request and every recognition ends in onError.
package com.baidu.ocr.sdk

import android.content.Context
import com.baidu.ocr.sdk.exception.OCRError
import com.baidu.ocr.sdk.model.AccessToken

class OCR private constructor() {

    fun initAccessToken(listener: OnResultListener<AccessToken>, context: Context) {
        listener.onError(OCRError(110, "未找到授权文件，无法获取 Access Token"))
    }

    /**
     * Recognises the image at imagePath as type (an ID card side or a business licence). Without
     * a granted token nothing is sent.
     */
    fun recognize(type: String, imagePath: String, listener: OnResultListener<String>) {
        listener.onError(OCRError(110, "Access Token 未获取，无法识别 $type"))
    }

    companion object {
        private val instance = OCR()

        @JvmStatic
        fun getInstance(context: Context): OCR = instance
    }
}

interface OnResultListener<T> {
    fun onResult(result: T)
    fun onError(error: OCRError)
}
