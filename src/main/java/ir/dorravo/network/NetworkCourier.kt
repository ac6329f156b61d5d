/*
 * Builds the Retrofit client for the back end once per component. Gson converts the bodies, and
 * each call comes back as a Single that runs its request on the thread that subscribes. ApiClient
 * declares the config and message endpoints and the types their JSON is read into.
 */
package ir.dorravo.network

import io.reactivex.rxjava3.core.Single
import ir.dorravo.AttributionData
import ir.dorravo.internal.SDKConfig
import javax.inject.Inject
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.*

internal class NetworkCourier @Inject constructor(baseUrl: String) {
    private val client = Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava3CallAdapterFactory.createSynchronous()).build().create(ApiClient::class.java)

    fun client(): ApiClient = client
}

internal interface ApiClient {
    @GET("{version}/{appId}/config")
    fun getSDKConfig(@Path("version") version: String, @Path("appId") appId: String): Single<SDKConfigResponse>

    @POST("{appId}/messages")
    fun sendMessage(@Path("appId") appId: String, @Header("Authorization") secret: String?,
                    @Body message: Map<String, @JvmSuppressWildcards Any?>): Single<MessageResponse>
}

internal class SDKConfigResponse(val config: SDKConfig)

/**
 * Gson leaves a field that is missing from the JSON as null.
 */
internal class MessageResponse(val userId: String?, val attribution: AttributionData?, val deeplink: String?)
