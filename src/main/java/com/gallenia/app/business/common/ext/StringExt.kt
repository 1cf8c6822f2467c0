package com.gallenia.app.business.common.ext

import java.net.URLEncoder

/**
 * Adds name=value, URL-encoded, after "?" or, when the URL has a query already, "&".
 */
fun String.appendQueryParam(name: String, value: String): String =
    this + (if (contains('?')) "&" else "?") + name + "=" + URLEncoder.encode(value, "UTF-8")
