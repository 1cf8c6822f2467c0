// Stand-in for the Baidu OCR SDK's access token (see OCR.kt); none is ever made.
package com.baidu.ocr.sdk.model

class AccessToken(val accessToken: String)
