/*
 * apiData returns data only when code is 0; otherwise it throws ApiException carrying code and
 * msg.
 */
package com.gallenia.app.business.common.api

data class ApiResult<T>(
    val code: Int,
    val msg: String = "",
    private val data: T
){
    @Throws(ApiException::class)
    fun apiData(): T {
        if (code != 0) {
            throw ApiException(code, msg)
        }
        return data
    }
}
