/*
 * Builds the Retrofit client for the payment service and the browser URL that starts a payment,
 * both from one base address.
 */
package com.galmevio.shifu.epayments.clever.api

import com.galmevio.shifu.data.utils.RetrofitUtil
import com.galmevio.shifu.epayments.clever.pojo.CleverRequestBody

interface ICleverApi {

    companion object {

        private const val URL = "https://www.agroprombank.com/payments/"

        fun createApi(): ICleverApi {
            return RetrofitUtil.getBaseJsonRetrofit(URL).create(ICleverApi::class.java)
        }

        /**
         * The query string comes whole from CleverRequestBody, signature included.
         */
        fun createPaymentStartUrl(cleverRequestBody: CleverRequestBody): String =
            "${URL}PaymentStart?${cleverRequestBody.createRequestParams()}"
    }
}
