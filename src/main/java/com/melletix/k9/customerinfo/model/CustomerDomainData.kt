/*
 * Domain-info answer: a domain and the customer name it maps to.
 */
package com.melletix.k9.customerinfo.model

data class CustomerDomainData(val domain: String, val customerName: String)
