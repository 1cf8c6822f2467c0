/*
 * Gson model returned when certification starts: certify ID and URL.
 */
package com.gallenia.app.business.bean

import com.google.gson.annotations.SerializedName

data class CertifyInitResultBean(
    @SerializedName("certify_id")
    val certifyId: String,
    @SerializedName("certify_url")
    val certifyUrl: String
)
