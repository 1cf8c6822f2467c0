/*
 * Receives the result of the OCR SDK's access-token request; on failure, only the error's stack
 * trace is printed.
 */
package com.gallenia.app.business

import com.baidu.ocr.sdk.OnResultListener
import com.baidu.ocr.sdk.exception.OCRError
import com.baidu.ocr.sdk.model.AccessToken

class AccessTokenListener : OnResultListener<AccessToken> {

    override fun onResult(accessToken: AccessToken) {
        accessToken.accessToken
    }

    override fun onError(error: OCRError) {
        error.printStackTrace()
    }
}
