/*
 * Copies the stream to a temp file once, at construction; each inputStream read opens a fresh
 * stream over it.
 */
package com.melletix.k9.mailstore

import com.melletix.k9.mail.Body

import java.io.File
import java.io.InputStream

/** Decoded content kept in a temporary file. */
class TempFileBody(content: InputStream) : Body {
    /**
     * The file is removed when the JVM exits.
     */
    private val file = File.createTempFile("body", null).apply { deleteOnExit() }

    init {
        file.outputStream().use { content.copyTo(it) }
    }

    val inputStream: InputStream
        get() = file.inputStream()
}
