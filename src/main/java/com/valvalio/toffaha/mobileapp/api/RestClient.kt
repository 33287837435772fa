/*
 * Builds one Retrofit service over an OkHttp client whose requests pass first through a
 * connectivity check and host rewrite, then through a logging interceptor set to log nothing.
 * Construct once and read restServices; each call resolves its path against WS_SERVER_URL and is
 * then sent to the scheme, host and port of SERVER_BASE_URL, keeping path and query.
 */
package com.valvalio.toffaha.mobileapp.api

import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.util.AppConstants
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class RestClient {
    // Read as a property by most callers; getRestServices() below owns the JVM getter name.
    @get:JvmName("restServicesProperty")
    val restServices: RestServices

    init {
        val logging = HttpLoggingInterceptor()
        logging.level = HttpLoggingInterceptor.Level.NONE
        // All five limits are 30 seconds; callTimeout bounds the whole call including body
        // transfer, while pingInterval only affects HTTP/2 and web socket connections.
        val httpClient: OkHttpClient.Builder = OkHttpClient.Builder()
            .callTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .pingInterval(30, TimeUnit.SECONDS)
            .connectTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(ConnectivityInterceptor())
            .addInterceptor(logging)

        val okClient: OkHttpClient = httpClient.build()

        val retrofit = Retrofit.Builder()
            .baseUrl(AppConstants.WS_SERVER_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .client(okClient)
            .build()

        restServices = retrofit.create(RestServices::class.java)
    }

    class ConnectivityInterceptor : Interceptor {

        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {

            // Throwing an IOException subclass here fails the call through OkHttp's normal I/O
            // failure path before anything is sent.
            if (!BaseActivity.isNetworkAvailableWithoutError()) {
                throw NoConnectivityException()
            }
            var request: Request = chain.request()
            // The request is rebuilt with the configured server's scheme, host and port, keeping the
            // path, since callers pass fixed URLs; headers added to this builder would reach every
            // call.
            val builder = request.newBuilder()
            // Parsed on every request, so a change to SERVER_BASE_URL applies to the next call; a
            // malformed value makes toHttpUrl throw IllegalArgumentException.
            val base = AppConstants.SERVER_BASE_URL.toHttpUrl()
            builder.url(request.url.newBuilder().scheme(base.scheme).host(base.host).port(base.port).build())
            request = builder.build()
            return chain.proceed(request)
        }
    }

    /**
     * The message getter returns the same fixed text on every read, so callers can show it
     * directly.
     */
    class NoConnectivityException : IOException() {

        override val message: String
            get() = "No network available, please check your WiFi or Data connection"
    }

    companion object
    {

    }

    public fun getRestServices(): RestServices {
        return restServices
    }
}
