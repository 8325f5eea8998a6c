/*
 * Attaches a body to a message; a multipart body also sets Content-Type to multipart/mixed with
 * its boundary quoted.
 */
package com.melletix.k9.mail.internet

import com.melletix.k9.mail.Body

object MimeMessageHelper {
    @JvmStatic
    fun setBody(message: MimeMessage, body: Body) {
        message.body = body
        if (body is MimeMultipart) {
            message.setHeader("Content-Type", "multipart/mixed; boundary=\"${body.boundary}\"")
        }
    }
}
