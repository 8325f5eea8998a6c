/*
 * Retrofit API for GET domaininfo: the four arguments become query parameters in declared order,
 * and the JSON reply becomes CustomerDomainData.
 */
package com.melletix.k9.customerinfo.repo

import com.melletix.k9.customerinfo.model.CustomerDomainData

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface CustomerDomainService {
    @GET("domaininfo")
    fun getDomainInfo(
        @Query("os") os: String,
        @Query("app") app: String,
        @Query("lang") lang: String,
        @Query("domain") domain: String
    ): Call<CustomerDomainData>
}
