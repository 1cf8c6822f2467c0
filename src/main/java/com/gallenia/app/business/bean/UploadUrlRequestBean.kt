/*
 * Asks for an upload URL by type and file extension, as a plain class with no generated equals.
 */
package com.gallenia.app.business.bean

class UploadUrlRequestBean(
    val type: String,
    val extension: String
)
