/*
 * Converts K9 MIME structures to javax.mail objects and back for S/MIME handling. mapMimeMultipart
 * walks a K9 multipart recursively and copies nested multiparts, text parts and file-backed
 * attachments into a CustomBoundaryMimeMultipart that keeps the source boundary. Attachments are
 * first written to temporary files under the cache directory. mapToK9Message goes the other way:
 * it wraps a javax.mail multipart in a message, serializes it, parses it back as the K9 message's
 * body and copies the Content-Type headers across.
 */
package com.melletix.k9.message

import android.content.Context

import com.melletix.k9.crypto.CustomBoundaryMimeMultipart
import com.melletix.k9.mail.MessagingException
import com.melletix.k9.mail.internet.MimeMessage
import com.melletix.k9.mail.internet.MimeMessageHelper
import com.melletix.k9.mail.internet.MimeMultipart
import com.melletix.k9.mail.internet.TextBody
import com.melletix.k9.mailstore.TempFileBody

import io.sentry.instrumentation.file.SentryFileOutputStream

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.nio.file.Files

import javax.mail.Session
import javax.mail.internet.InternetAddress
import javax.mail.internet.MimeBodyPart

import kotlin.jvm.JvmStatic

import org.apache.commons.io.IOUtils

object SmimeMessageParser {

    /**
     * contentType must contain a ';' after the 10-character "multipart/" prefix, or substring
     * throws. For example, "multipart/signed; boundary=b" gives the subtype "signed". Parts whose
     * body is none of the three handled kinds are dropped.
     */
    @JvmStatic
    @Throws(MessagingException::class, FileNotFoundException::class)
    fun mapMimeMultipart(currentMsgBody: MimeMultipart, context: Context, contentType : String): CustomBoundaryMimeMultipart {
        // The subtype sits between the "multipart/" prefix and the first parameter
        val customBoundaryMimeMultipart =
            CustomBoundaryMimeMultipart(
                contentType.substring(10, contentType.indexOf(";")),
                currentMsgBody.boundary
            )
        currentMsgBody.bodyParts.forEach {

            if (it.body is MimeMultipart) {
                val bodyPart = MimeBodyPart()
                // The recursion passes the nested part's own Content-Type, so each level keeps its
                // own subtype and boundary.
                bodyPart.setContent(mapMimeMultipart(it.body, context, it.contentType))
                customBoundaryMimeMultipart.addBodyPart(bodyPart)
            } else if (it.body is TextBody) {
                val bodyPart = MimeBodyPart()
                // A mimeType of "text/plain" gives the subtype "plain". The charset is always
                // utf-8.
                bodyPart.setText(it.body.rawText, "utf-8", it.mimeType.substring(5))
                it.getHeader("Content-Transfer-Encoding").firstOrNull()?.let { value -> bodyPart.setHeader("Content-Transfer-Encoding", value) }
                customBoundaryMimeMultipart.addBodyPart(bodyPart)
            } else if (it.body is TempFileBody) {
                // "application/pdf; name=a.pdf" yields "a.pdf". Without " name=" this is null, and
                // toString below turns it into the file name "null".
                val nameOfTheAttachment = it.contentType.split(Regex(" name=")).getOrNull(1)
                // A folder per attachment keeps parts with the same name apart.
                val folder = Files.createTempDirectory(context.cacheDir.toPath(), "attachment").toFile()
                val attachment = resolveInDirectory(folder, nameOfTheAttachment.toString())
                // use closes both streams, even if the copy throws.
                it.body.inputStream.use { input ->
                    SentryFileOutputStream.Factory.create(
                        FileOutputStream(
                            attachment
                        ), attachment
                    ).use { output -> IOUtils.copy(input, output) }
                }
                val attachmentPart = MimeBodyPart()
                attachmentPart.attachFile(attachment, it.contentType, "base64")
                // These headers overwrite what attachFile set, so the part keeps its original
                // Content-Type, encoding and disposition if it has them.
                attachmentPart.setHeader("Content-Type", it.getHeader("Content-Type").firstOrNull())
                it.getHeader("Content-Transfer-Encoding").firstOrNull()?.let { value -> attachmentPart.setHeader("Content-Transfer-Encoding", value) }
                it.getHeader("Content-Disposition").firstOrNull()?.let { value -> attachmentPart.setHeader("Content-Disposition", value) }
                customBoundaryMimeMultipart.addBodyPart(attachmentPart)
            }
        }
        return customBoundaryMimeMultipart
    }

    @Throws(FileNotFoundException::class)
    private fun resolveInDirectory(directory: File, name: String): File {
        val file = File(directory, name)
        val basePath = directory.canonicalPath + File.separator
        if (!file.canonicalPath.startsWith(basePath)) {
            throw FileNotFoundException("Attachment name resolves outside of its directory: $name")
        }
        return file
    }

    @JvmStatic
    @Throws(MessagingException::class, IOException::class, javax.mail.MessagingException::class)
    fun mapToK9Message(currentProcessedMimeMessage : MimeMessage, signedContent: javax.mail.internet.MimeMultipart): com.melletix.k9.mail.internet.MimeMessage {
        val mailSession: Session = Session.getInstance(System.getProperties())
        // Only the first From address is used. An empty From throws here.
        val sender = InternetAddress(currentProcessedMimeMessage.from.first().address, currentProcessedMimeMessage.from.first().personal)
        val message = javax.mail.internet.MimeMessage(mailSession)
        message.setFrom(sender)
        message.subject = currentProcessedMimeMessage.subject
        message.setContent(
            signedContent,
            signedContent.contentType
        )
        // saveChanges fills in the Content-Type header, including the boundary that the next line
        // reads.
        message.saveChanges()
        // Reuse the boundary generated by javax.mail for the root multipart
        val rootMultiPart =
            MimeMultipart(message.contentType.substring(message.contentType.indexOf("----"),message.contentType.length -1))
        // The javax.mail message is serialized and parsed again, so its content becomes a K9 body
        // part.
        rootMultiPart.addBodyPart(
            com.melletix.k9.mail.internet.MimeMessage.parseMimeMessage(
                message.inputStream,
                true
            ).toBodyPart()
        )
        MimeMessageHelper.setBody(currentProcessedMimeMessage, rootMultiPart)
        // The top-level and first-part Content-Type headers are copied from the javax.mail
        // message, and the transfer encodings are removed, so the headers match the new multipart
        // body.
        currentProcessedMimeMessage.setHeader("Content-Type", message.contentType)
        currentProcessedMimeMessage.removeHeader("Content-Transfer-Encoding")
        (currentProcessedMimeMessage.body as MimeMultipart).bodyParts.first().setHeader(
            "Content-Type",
            (message.content as javax.mail.internet.MimeMultipart).getBodyPart(0).getHeader(
                "Content-Type"
            ).firstOrNull()
        )
        (currentProcessedMimeMessage.body as MimeMultipart).bodyParts.first()
            .removeHeader("Content-Transfer-Encoding")
        return currentProcessedMimeMessage
    }


}
