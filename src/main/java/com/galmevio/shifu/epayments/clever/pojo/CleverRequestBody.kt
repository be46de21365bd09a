/*
 * Turns a payment request into a signed query string, with the parameters in a fixed order and
 * then an MD5 hex signature over the same values plus the merchant password.
 */
package com.galmevio.shifu.epayments.clever.pojo

import java.net.URLEncoder
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

data class CleverRequestBody(
    val merchantLogin: String,
    val merchantPass: String,
    val requestCurrCode: String = "000",
    val requestSum: Int,
    val nIvId: String,
    val description: String,
    val isTest: Int = 0
) {

    fun createRequestParams(): String =
        "MerchantLogin=$merchantLogin&nivid=$nIvId&istest=$isTest" +
                "&RequestSum=$requestSum&RequestCurrCode=$requestCurrCode" +
                "&Desc=${URLEncoder.encode(description, "UTF-8")}&SignatureValue=${createSignature()}"


    private fun createSignature(): String {
        // The password only enters the digest, never the query; the signature covers the raw
        // description while the query carries it URL-encoded.
        val signature = "$merchantLogin:$nIvId:$isTest:$requestSum:$requestCurrCode:$description:$merchantPass"
        return calculateMd5(signature)
    }

    private fun calculateMd5(s: String): String = try {
        val digest = MessageDigest.getInstance("MD5")
        digest.update(s.toByteArray(Charsets.UTF_8))

        // Create Hex String
        val hexString = StringBuilder()
        for (digestByte in digest.digest()) {
            // Masking with 0xFF maps a negative byte into 0..255, e.g. -1 gives "ff"; padding
            // turns 10 into "0a", so the result is 32 hex characters.
            var h = Integer.toHexString(0xFF and digestByte.toInt())
            while (h.length < 2)
                h = "0$h"
            hexString.append(h)
        }

        hexString.toString()
    } catch (e: NoSuchAlgorithmException) {
        e.printStackTrace()

        ""
    }
}
