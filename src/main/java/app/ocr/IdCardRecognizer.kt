package app.ocr

import android.content.Context
import com.baidu.ocr.sdk.OCR
import com.baidu.ocr.sdk.OnResultListener
import com.baidu.ocr.sdk.exception.OCRError

/**
 * Reads the "front" or "back" of an ID card through the OCR SDK: its JSON text, or its error.
 */
object IdCardRecognizer {
    interface Callback {
        fun onResult(result: String)
        fun onError(error: String)
    }

    fun recognize(context: Context, side: String, path: String, callback: Callback) {
        OCR.getInstance(context).recognize("idcard_$side", path, object : OnResultListener<String> {
            override fun onResult(result: String) = callback.onResult(result)
            override fun onError(error: OCRError) = callback.onError(error.message.orEmpty())
        })
    }
}
