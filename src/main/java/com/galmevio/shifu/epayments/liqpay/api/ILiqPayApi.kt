/*
 * Retrofit interface and helpers for the LiqPay API v3. A caller builds a parameter map, turns it
 * into the data field with createBase64Data, signs the same map with createSignature and the
 * private key, and posts both fields to checkout or request. The base URL comes from the
 * liqpay.url system property when set, else from URL, and is read again each time a client or pay
 * URL is made.
 */
package com.galmevio.shifu.epayments.liqpay.api

import android.util.Base64
import com.galmevio.shifu.data.utils.RetrofitUtil
import com.google.gson.Gson
import io.reactivex.Single
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import java.security.MessageDigest

interface ILiqPayApi {

    /**
     * Returns the raw HTTP response with an unparsed body, so the caller inspects status, headers
     * and body itself.
     */
    @FormUrlEncoded
    @POST("3/checkout")
    fun checkout(@Field("data") data: String, @Field("signature") signature: String): Single<Response<ResponseBody>>

    /**
     * Gson reads the JSON answer into PaymentStatus and ignores fields other than status.
     */
    @FormUrlEncoded
    @POST("request")
    fun checkStatus(@Field("data") data: String, @Field("signature") signature: String): Single<PaymentStatus>

    /**
     * All parameters have defaults, so Kotlin gives a no-arg constructor; Gson uses it, and a
     * reply without status leaves the default in place.
     */
    class PaymentStatus(val status: String = "")

    companion object {

        private const val URL = "https://www.liqpay.ua/api/"

        /** The API's base URL: the system property liqpay.url where it is set. */
        private fun baseUrl(): String = System.getProperty("liqpay.url", URL)

        fun createApi(): ILiqPayApi {
            return RetrofitUtil.getBaseJsonRetrofit(baseUrl()).create(ILiqPayApi::class.java)
        }

        /** The prefix of the pay page that a checkout lands on. */
        fun createStartPayUrl(): String = "${baseUrl()}3/checkout/"

        // Currency is fixed to UAH and order_id is the caller's id. The sum stays a Double, so
        // Gson writes 150.5 as 150.5 and 150.0 as 150.0, and version is written as the integer 3.
        fun createCheckoutParams(publicKey: String, id: String, phone: String, sum: Double, description: String) =
            mapOf<String, Any>(
                "version" to 3,
                "public_key" to publicKey,
                "action" to "pay",
                "amount" to sum,
                "currency" to "UAH",
                "description" to description,
                "order_id" to id,
                "phone" to phone
            )

        // Status query for the order_id used at checkout; it is encoded and signed the same way as
        // the checkout map.
        fun createCheckStatusParams(publicKey: String, id: String) =
            mapOf<String, Any>("version" to 3, "public_key" to publicKey, "action" to "status", "order_id" to id)

        // mapOf keeps insertion order and Gson writes the keys in that order, so the same map
        // gives the same string. NO_WRAP keeps the Base64 on one line for the form field.
        fun createBase64Data(params: Map<String, Any>): String =
            Base64.encodeToString(Gson().toJson(params).toByteArray(Charsets.UTF_8), Base64.NO_WRAP)

        // The signature is Base64 of the SHA-1 over privateKey + data + privateKey, where data is
        // exactly the string createBase64Data sends, so both must be built from the same map.
        fun createSignature(params: Map<String, Any>, privateKey: String): String {
            val sign = privateKey + createBase64Data(params) + privateKey
            val sha1 = MessageDigest.getInstance("SHA-1").digest(sign.toByteArray(Charsets.UTF_8))
            return Base64.encodeToString(sha1, Base64.NO_WRAP)
        }
    }
}
