// Stand-in for the Aliyun face SDK's camera liveness check, a device that can't run here. verify
// answers on the main thread with code 1000 (passed), or with the code a test sets in nextCode.
package com.aliyun.aliyunface.api

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import org.json.JSONObject

class ZIMFacade {

    fun verify(certifyId: String, useMsgBox: Boolean, callback: ZIMCallback) {
        val code = nextCode
        Handler(Looper.getMainLooper()).post { callback.response(ZIMResponse(code)) }
    }

    companion object {
        @JvmField
        var nextCode = 1000

        @JvmStatic
        fun install(context: Context) {}

        // The device facts that the check sends to the server.
        @JvmStatic
        fun getMetaInfos(context: Context): String = JSONObject()
            .put("deviceType", "android")
            .put("deviceModel", Build.MODEL)
            .put("deviceBrand", Build.BRAND)
            .put("osVersion", Build.VERSION.RELEASE)
            .put("sdkInt", Build.VERSION.SDK_INT)
            .toString()
    }
}

object ZIMFacadeBuilder {
    @JvmStatic
    fun create(context: Context) = ZIMFacade()
}

fun interface ZIMCallback {
    fun response(response: ZIMResponse?): Boolean
}

class ZIMResponse(@JvmField val code: Int)
