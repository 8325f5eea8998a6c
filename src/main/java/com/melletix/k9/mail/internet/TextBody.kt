/*
 * A body holding text already decoded to a string.
 */
package com.melletix.k9.mail.internet

import com.melletix.k9.mail.Body

class TextBody(val rawText: String) : Body
