/*
 * Marker type for any message or part body; it declares no members.
 */
package com.melletix.k9.mail

interface Body
