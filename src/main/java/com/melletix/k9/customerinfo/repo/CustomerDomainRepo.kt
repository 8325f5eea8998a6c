/*
 * Builds one Retrofit client when constructed, backed by OkHttp with a disk cache in the app's
 * cache directory and Gson for JSON. It uses that client to request CustomerDomainData for the
 * given os, app, lang and domain values.
 */
package com.melletix.k9.customerinfo.repo

import android.content.Context

import com.melletix.k9.customerinfo.model.CustomerDomainData

import java.security.KeyManagementException
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException

import okhttp3.Cache
import okhttp3.OkHttpClient

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class CustomerDomainRepo @Throws(
    KeyManagementException::class,
    KeyStoreException::class,
    NoSuchAlgorithmException::class,
    NoSuchProviderException::class
) constructor(context: Context) {
    val url = "https://mdm.provider.example"
    /**
     * Upper bound of the HTTP cache in bytes: 10 * 1024 * 1024 = 10,485,760.
     */
    var cacheSize: Long = 10 * 1024 * 1024 // 10MB

    lateinit var cache: Cache
    lateinit var okHttpClient: OkHttpClient
    lateinit var builder: Retrofit.Builder
    lateinit var retrofit: Retrofit


    /**
     * The lateinit fields are set in dependency order: the cache, then the client that uses it,
     * then Retrofit on that client.
     */
    init {
        cache = Cache(context.cacheDir, cacheSize)
        okHttpClient = OkHttpClient.Builder().cache(cache).build()
        builder = Retrofit.Builder().baseUrl(
            url
        )
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
        retrofit = builder.build()
    }


    fun getDomainInfo(
        os: String,
        app: String,
        lang: String,
        domain: String
    ): Call<CustomerDomainData> {
        // A new service proxy is created on each call. The Call is not run here, so the caller
        // must execute or enqueue it.
        return retrofit.create(CustomerDomainService::class.java)
            .getDomainInfo(os, app, lang, domain)
    }

}
