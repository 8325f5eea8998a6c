/*
 * Checks, against a local MockWebServer, that CustomerDomainRepo sends the domain-info request
 * with the expected query and parses the JSON reply into CustomerDomainData.
 */
package com.melletix.k9.customerinfo.repo

import com.melletix.k9.customerinfo.model.CustomerDomainData

import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CustomerDomainRepoTest {
    @Test
    fun getDomainInfoAsksTheProviderAndReadsTheAnswer() {
        MockWebServer().use { server ->
            server.enqueue(MockResponse().setBody("{\"domain\":\"acme.example\",\"customerName\":\"Acme\"}"))
            val repo = CustomerDomainRepo(RuntimeEnvironment.getApplication())
            // Rebuilds repo.retrofit from repo.builder with the mock server's URL as base, so the
            // call goes to that server.
            repo.retrofit = repo.builder.baseUrl(server.url("/")).build()

            val data = repo.getDomainInfo("android", "mail", "en", "acme.example").execute().body()

            assertEquals(CustomerDomainData("acme.example", "Acme"), data)
            // takeRequest returns the one request received, so this path checks both the parameter
            // names and their order.
            assertEquals(
                "/domaininfo?os=android&app=mail&lang=en&domain=acme.example",
                server.takeRequest().path
            )
        }
    }
}
