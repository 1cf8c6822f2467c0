/*
 * Wraps the single token string that a login returns.
 */
package com.gallenia.app.business.bean

data class LoginResultBean(
    val token: String
)
