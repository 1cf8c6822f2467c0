/*
 * Forwards the SDK's recognition callbacks to a listener of plain strings, so callers need no SDK
 * types; each request asks for the business_license kind and ends in one of the two listener
 * methods.
 */
package app.agent.common.base.kit.ocr

import android.content.Context
import com.baidu.ocr.sdk.OCR
import com.baidu.ocr.sdk.OnResultListener
import com.baidu.ocr.sdk.exception.OCRError

/**
 * Reads a business licence through the OCR SDK: its JSON text, or its error.
 */
object RecognizeService {
    interface ServiceListener {
        fun onResult(result: String)
        fun onError(error: String)
    }

    fun recBusinessLicense(context: Context, path: String, listener: ServiceListener) {
        OCR.getInstance(context).recognize("business_license", path, object : OnResultListener<String> {
            override fun onResult(result: String) = listener.onResult(result)
            // A null error message reaches the listener as an empty string.
            override fun onError(error: OCRError) = listener.onError(error.message.orEmpty())
        })
    }
}
