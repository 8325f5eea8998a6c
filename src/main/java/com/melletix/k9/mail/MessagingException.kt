/*
 * Exception carrying only a message text, which may be null.
 */
package com.melletix.k9.mail

class MessagingException(message: String?) : Exception(message)
