/*
 * Pairs the object_key naming the stored file with the upload_url to send it to, both mapped by
 * Gson.
 */
package com.gallenia.app.business.bean

import com.google.gson.annotations.SerializedName

data class UploadUrlResultBean(
    @SerializedName("object_key")
    val objectKey: String,
    @SerializedName("upload_url")
    val uploadUrl: String
)
