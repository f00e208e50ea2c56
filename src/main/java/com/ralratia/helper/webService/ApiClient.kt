package com.ralratia.helper.webService

import android.os.Handler
import android.os.Looper
import com.ralratia.sharedPreference
import okhttp3.OkHttpClient
import retrofit2.Retrofit

/**
 * One Retrofit per server. Every call returns the raw ResponseBody, so none needs a converter.
 */
object ApiClient {

    // With the token, each request carries the stored access token as "Authorization: Bearer <token>".
    fun getClient(withToken: Boolean): Retrofit? {
        val client = OkHttpClient.Builder()
        if (withToken) {
            client.addInterceptor { chain ->
                val token = sharedPreference.getString("accessToken")
                val request = chain.request().newBuilder()
                if (token.isNotEmpty()) request.header("Authorization", "Bearer $token")
                chain.proceed(request.build())
            }
        }
        return getRetrofit(API.baseUrl, client.build())
    }

    fun getClientOnline() = getRetrofit(API.baseUrl)

    fun getQuaveriaClient() = getRetrofit(API.baseUrlQuaveria)

    fun getQuaveriaWalletClient() = getRetrofit(API.baseUrlQuaveriaWallet)

    fun getQuaveriaMyFatorahClient() = getRetrofit(API.baseUrlQuaveriaMyFatoorah)

    private fun getRetrofit(baseUrl: String, client: OkHttpClient = OkHttpClient()): Retrofit? {
        // Answers on the main thread, where the repositories set their LiveData
        return Retrofit.Builder().baseUrl(baseUrl).client(client)
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }.build()
    }
}
