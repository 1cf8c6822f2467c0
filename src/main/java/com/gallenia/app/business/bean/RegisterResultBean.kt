/*
 * Carries a single token string, the result of a registration call.
 */
package com.gallenia.app.business.bean

data class RegisterResultBean(
    val token: String
)
