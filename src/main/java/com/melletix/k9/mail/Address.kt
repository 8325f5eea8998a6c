/*
 * An email address with an optional display name.
 */
package com.melletix.k9.mail

class Address(val address: String, val personal: String?)
