/*
 * Gson model of bank details; both fields default to empty strings.
 */
package com.gallenia.app.business.bean

import com.google.gson.annotations.SerializedName

data class Bank(
    @SerializedName("bank_account")
    val bankAccount: String = "",
    @SerializedName("bank_name")
    val bankName: String = ""
)
