/*
 * Gson request body that starts certification, carrying real name, ID card number, meta info and
 * mac.
 */
package com.gallenia.app.business.bean

import com.google.gson.annotations.SerializedName

data class CertifyInitRequestBean(
    @SerializedName("real_name")
    val realName: String,
    @SerializedName("id_card_no")
    val idCardNo: String,
    @SerializedName("meta_info")
    val metaInfo: String,
    @SerializedName("mac")
    val mac: String,
    @SerializedName("return_url")
    val returnUrl: String = "android"
)
