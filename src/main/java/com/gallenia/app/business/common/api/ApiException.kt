package com.gallenia.app.business.common.api

// 业务错误
class ApiException(var code: Int, override var message: String) : RuntimeException()
