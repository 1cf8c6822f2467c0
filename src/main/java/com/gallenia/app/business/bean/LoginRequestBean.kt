/*
 * Pairs a phone number with a login code, and neither has a default.
 */
package com.gallenia.app.business.bean

data class LoginRequestBean(
    val phone: String,
    val code: String
)
