/*
 * One part of a multipart: its own headers plus its body.
 */
package com.melletix.k9.mail

class BodyPart(headers: List<Pair<String, String>>, val body: Body) : Part(headers)
