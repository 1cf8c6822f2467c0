/*
 * Holds a bank account number and bank name, which Gson sends under bank_account and bank_name.
 */
package com.gallenia.app.business.bean

import com.google.gson.annotations.SerializedName

data class SaveBankRequestBean(
    @SerializedName("bank_account")
    var bankAccount: String,
    @SerializedName("bank_name")
    var bankName: String
)
