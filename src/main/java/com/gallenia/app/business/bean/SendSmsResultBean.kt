/*
 * Carries the single msg string returned for an SMS request.
 */
package com.gallenia.app.business.bean

data class SendSmsResultBean(
    val msg: String
)
