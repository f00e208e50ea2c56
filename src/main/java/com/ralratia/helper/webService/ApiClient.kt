package com.ralratia.helper.webService

import android.os.Handler
import android.os.Looper
import com.ralratia.sharedPreference
import okhttp3.OkHttpClient
import retrofit2.Retrofit

/**
 * One Retrofit per server, made once and shared by every call. Every call returns the raw
 * ResponseBody, so none needs a converter.
 */
object ApiClient {

    // Each request carries the access token stored at the time it is sent as "Authorization: Bearer <token>".
    private val clientWithToken by lazy {
        getRetrofit(API.baseUrl, OkHttpClient.Builder().addInterceptor { chain ->
            val token = sharedPreference.getString("accessToken")
            val request = chain.request().newBuilder()
            if (token.isNotEmpty()) request.header("Authorization", "Bearer $token")
            chain.proceed(request.build())
        }.build())
    }
    private val client by lazy { getRetrofit(API.baseUrl) }
    private val quaveria by lazy { getRetrofit(API.baseUrlQuaveria) }
    private val quaveriaWallet by lazy { getRetrofit(API.baseUrlQuaveriaWallet) }
    private val quaveriaMyFatorah by lazy { getRetrofit(API.baseUrlQuaveriaMyFatoorah) }

    fun getClient(withToken: Boolean): Retrofit? = if (withToken) clientWithToken else client

    fun getClientOnline(): Retrofit? = client

    fun getQuaveriaClient(): Retrofit? = quaveria

    fun getQuaveriaWalletClient(): Retrofit? = quaveriaWallet

    fun getQuaveriaMyFatorahClient(): Retrofit? = quaveriaMyFatorah

    private fun getRetrofit(baseUrl: String, client: OkHttpClient = OkHttpClient()): Retrofit {
        // Answers on the main thread, where the repositories set their LiveData
        return Retrofit.Builder().baseUrl(baseUrl).client(client)
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }.build()
    }
}
