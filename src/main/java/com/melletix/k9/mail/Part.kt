/*
 * Keeps a part's headers as an ordered, mutable copy of name–value pairs, looked up by name
 * without regard to case; only values passed to addHeader are unfolded, and a missing Content-Type
 * reads as text/plain.
 */
package com.melletix.k9.mail

import javax.mail.internet.MimeUtility

abstract class Part(headers: List<Pair<String, String>>) {
    protected val headers = headers.toMutableList()

    val contentType: String
        get() = getHeader("Content-Type").firstOrNull() ?: "text/plain"

    val mimeType: String
        get() = contentType.substringBefore(';').trim().lowercase()

    fun getHeader(name: String): Array<String> =
        headers.filter { it.first.equals(name, ignoreCase = true) }.map { it.second }.toTypedArray()

    fun addHeader(name: String, value: String) {
        headers.add(name to MimeUtility.unfold(value))
    }

    /**
     * A null value only removes every header of that name.
     */
    fun setHeader(name: String, value: String?) {
        removeHeader(name)
        if (value != null) addHeader(name, value)
    }

    fun removeHeader(name: String) {
        headers.removeAll { it.first.equals(name, ignoreCase = true) }
    }
}
