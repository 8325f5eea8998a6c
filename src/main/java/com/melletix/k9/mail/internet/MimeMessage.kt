/*
 * Parses a raw message with javax.mail and copies it into this package's own model. Headers become
 * name–value pairs, and the body becomes a MimeMultipart, TextBody or TempFileBody by MIME type.
 * With recurse set, each multipart child is mapped the same way; without it the multipart keeps
 * only its boundary. From and Subject are read from the headers on each access.
 */
package com.melletix.k9.mail.internet

import com.melletix.k9.mail.Address
import com.melletix.k9.mail.Body
import com.melletix.k9.mail.BodyPart
import com.melletix.k9.mail.Part
import com.melletix.k9.mailstore.TempFileBody

import java.io.InputStream
import java.nio.charset.Charset

import javax.mail.Multipart
import javax.mail.internet.ContentType
import javax.mail.internet.InternetAddress
import javax.mail.internet.MimeBodyPart
import javax.mail.internet.MimeUtility

class MimeMessage(headers: List<Pair<String, String>>) : Part(headers) {
    /**
     * Set by parseMimeMessage or MimeMessageHelper.setBody; reading it before then throws.
     */
    lateinit var body: Body

    val from: Array<Address>
        get() = InternetAddress.parse(getHeader("From").firstOrNull() ?: "")
            .map { Address(it.address, it.personal) }.toTypedArray()

    val subject: String?
        get() = getHeader("Subject").firstOrNull()?.let { MimeUtility.decodeText(it) }

    /**
     * The new part gets its own copy of the headers but shares this body object.
     */
    fun toBodyPart() = BodyPart(headers, body)

    companion object {
        @JvmStatic
        fun parseMimeMessage(inputStream: InputStream, recurse: Boolean): MimeMessage {
            // MimeBodyPart reads the headers up to the first blank line and keeps the rest as raw
            // content.
            val part = MimeBodyPart(inputStream)
            return MimeMessage(headersOf(part)).apply { body = bodyOf(part, recurse) }
        }

        // A line with no colon, such as a boundary line that starts the stream, is no header.
        private fun headersOf(part: MimeBodyPart) = part.allHeaderLines.toList().filter { ':' in it }
            .map { it.substringBefore(':').trim() to MimeUtility.unfold(it.substringAfter(':').trim()) }

        // isMimeType reads the type even of a Content-Type whose parameters don't parse.
        private fun bodyOf(part: MimeBodyPart, recurse: Boolean): Body = when {
            part.isMimeType("multipart/*") -> MimeMultipart(parameter(part, "boundary")).apply {
                if (recurse) {
                    // Reading content makes javax.mail split the children on this part's own
                    // boundary.
                    val multipart = part.content as Multipart
                    for (i in 0 until multipart.count) {
                        val child = multipart.getBodyPart(i) as MimeBodyPart
                        addBodyPart(BodyPart(headersOf(child), bodyOf(child, true)))
                    }
                }
            }
            // A text part marked as an attachment is kept as a file instead; inputStream gives the
            // transfer-decoded bytes, read as US-ASCII when no charset is given.
            part.isMimeType("text/*") && !"attachment".equals(part.disposition, true) ->
                TextBody(part.inputStream.reader(Charset.forName(parameter(part, "charset") ?: "us-ascii")).readText())
            else -> TempFileBody(part.inputStream)
        }

        private fun parameter(part: MimeBodyPart, name: String) = ContentType(part.contentType).getParameter(name)
    }
}
