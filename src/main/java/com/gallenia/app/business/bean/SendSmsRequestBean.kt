/*
 * Asks for an SMS to one phone number, with platform defaulting to "android" unless given.
 */
package com.gallenia.app.business.bean

data class SendSmsRequestBean(
    val phone: String,
    val platform: String = "android"
)
