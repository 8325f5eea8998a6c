/*
 * Parses sample messages with MimeMessage.parseMimeMessage and passes them through
 * SmimeMessageParser. The tests check that mapping back to javax.mail reproduces the input byte
 * for byte, that a part named ../x makes mapping throw, and that mapToK9Message fills the given
 * message with a signed multipart.
 */
package com.melletix.k9.message

import com.melletix.k9.mail.internet.MimeMessage
import com.melletix.k9.mail.internet.MimeMultipart

import java.io.ByteArrayOutputStream
import java.io.FileNotFoundException

import javax.activation.DataHandler
import javax.mail.Session
import javax.mail.internet.ContentType
import javax.mail.internet.MimeBodyPart
import javax.mail.internet.MimeUtility
import javax.mail.util.ByteArrayDataSource

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Written with \n, then given CRLF line ends; an outer mixed multipart holds an alternative with a
 * quoted-printable and a 7bit part, then two base64 PDF attachments sharing one name.
 */
private val BODY = """
--outer
Content-Type: multipart/alternative; boundary=inner

--inner
Content-Type: text/plain; charset=utf-8
Content-Transfer-Encoding: quoted-printable

Gr=C3=BC=C3=9Fe
--inner
Content-Type: text/html; charset=utf-8
Content-Transfer-Encoding: 7bit

<p>Hi</p>
--inner--

--outer
Content-Type: application/pdf; name="a.pdf"
Content-Transfer-Encoding: base64
Content-Disposition: attachment; filename="a.pdf"

JVBERi0xLjQK
--outer
Content-Type: application/pdf; name="a.pdf"
Content-Transfer-Encoding: base64
Content-Disposition: attachment; filename="a.pdf"

JVBERi0xLjUK
--outer--
""".trimStart().replace("\n", "\r\n")

@RunWith(RobolectricTestRunner::class)
class SmimeMessageParserTest {
    private val context = RuntimeEnvironment.getApplication()

    // Prepends From and a multipart/mixed header with boundary outer, so each test body must use
    // that boundary; recurse maps every nested part.
    private fun parse(body: String) = MimeMessage.parseMimeMessage(
        "From: ann@acme.example\r\nContent-Type: multipart/mixed; boundary=\"outer\"\r\n\r\n$body".byteInputStream(), true
    )

    // saveChanges runs javax.mail's header update over the mapped multipart and its parts, as
    // happens before writing a message.
    private fun map(message: MimeMessage) =
        SmimeMessageParser.mapMimeMultipart(message.body as MimeMultipart, context, message.contentType).also {
            javax.mail.internet.MimeMessage(Session.getInstance(System.getProperties())).apply { setContent(it) }
                .saveChanges()
        }

    @Test
    fun mapMimeMultipartKeepsBoundariesHeadersAndContent() {
        val out = ByteArrayOutputStream()
        // Output must equal the input exactly: boundaries, headers, order and encoded content.
        map(parse(BODY)).writeTo(out)
        assertEquals(BODY, out.toString())
    }

    @Test
    fun partWithoutTransferEncodingIsWritten() {
        // The part has no Content-Transfer-Encoding; passing means writing doesn't throw.
        map(parse("--outer\r\nContent-Type: text/plain\r\n\r\nx\r\n--outer--\r\n")).writeTo(ByteArrayOutputStream())
    }

    @Test(expected = FileNotFoundException::class)
    fun attachmentNameLeadingOutOfTheCacheIsRefused() {
        // A name parameter of ../x must make mapping throw FileNotFoundException.
        map(parse("--outer\r\nContent-Type: application/octet-stream; name=../x\r\n\r\nx\r\n--outer--\r\n"))
    }

    @Test
    fun mapToK9MessagePutsTheSignedMultipartIntoTheMessage() {
        val message = parse(BODY)
        // A multipart/signed holding the mapped content, then a one-byte
        // application/pkcs7-signature part.
        val signed = javax.mail.internet.MimeMultipart("signed")
        signed.addBodyPart(MimeBodyPart().apply { setContent(map(message)) })
        signed.addBodyPart(MimeBodyPart().apply {
            dataHandler = DataHandler(ByteArrayDataSource(byteArrayOf(1), "application/pkcs7-signature"))
        })

        val result = SmimeMessageParser.mapToK9Message(message, signed)

        // The same message object must come back, filled in place.
        assertSame(message, result)
        // javax.mail may fold a long Content-Type across lines, so the expectation is unfolded
        // before comparing.
        assertEquals(MimeUtility.unfold(signed.contentType), result.contentType)
        val root = result.body as MimeMultipart
        assertEquals(ContentType(signed.contentType).getParameter("boundary"), root.boundary)
        assertEquals("multipart/mixed; boundary=outer", root.bodyParts.first().contentType)
        assertEquals(0, root.bodyParts.first().getHeader("Content-Transfer-Encoding").size)
    }
}
