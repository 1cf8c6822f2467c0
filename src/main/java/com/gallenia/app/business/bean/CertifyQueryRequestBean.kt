/*
 * Request body carrying only the certify ID to query.
 */
package com.gallenia.app.business.bean

import com.google.gson.annotations.SerializedName

data class CertifyQueryRequestBean(
    @SerializedName("certify_id")
    val certifyId: String
)
