/*
 * Builds a javax.mail multipart whose Content-Type carries the boundary the caller passes instead
 * of a generated one.
 */
package com.melletix.k9.crypto

import javax.mail.internet.ContentType
import javax.mail.internet.MimeMultipart

class CustomBoundaryMimeMultipart(subtype: String, boundary: String) : MimeMultipart(subtype) {
    init {
        contentType = ContentType("multipart", subtype, null).apply { setParameter("boundary", boundary) }.toString()
    }
}
