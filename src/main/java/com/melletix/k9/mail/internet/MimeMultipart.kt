/*
 * A multipart body: its boundary string and child parts in insertion order.
 */
package com.melletix.k9.mail.internet

import com.melletix.k9.mail.Body
import com.melletix.k9.mail.BodyPart

class MimeMultipart(val boundary: String) : Body {
    val bodyParts = mutableListOf<BodyPart>()

    fun addBodyPart(part: BodyPart) {
        bodyParts.add(part)
    }
}
