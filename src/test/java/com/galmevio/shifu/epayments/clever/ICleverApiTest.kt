/*
 * Tests ICleverApi's payment start URL built from a CleverRequestBody. The test checks the field
 * order, an MD5 signature written as lowercase hex over the colon-joined fields, and form encoding
 * of the description in UTF-8. It also checks that createApi returns a client.
 */
package com.galmevio.shifu.epayments.clever

import com.galmevio.shifu.epayments.clever.api.ICleverApi
import com.galmevio.shifu.epayments.clever.pojo.CleverRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.math.BigInteger
import java.security.MessageDigest

@RunWith(RobolectricTestRunner::class)
class ICleverApiTest {

    @Test
    fun paymentStartUrlCarriesMd5Signature() {
        // requestSum 250 and isTest 1 appear as plain digits both in the URL and in the signed
        // text.
        val body = CleverRequestBody(merchantLogin = "shop", merchantPass = "secret", requestSum = 250,
            nIvId = "inv7", description = "Order7", isTest = 1)
        // The signed text joins login, invoice id, test flag, sum, currency code, description and
        // password with colons. The currency code is 000, which the body leaves at its default.
        // The password appears only inside the signature, never in the URL.
        val md5 = MessageDigest.getInstance("MD5").digest("shop:inv7:1:250:000:Order7:secret".toByteArray())
        // Signum 1 keeps the digest positive, and %032x pads to 32 hex digits because BigInteger
        // drops leading zero bytes.
        val signature = String.format("%032x", BigInteger(1, md5))

        assertEquals("https://www.agroprombank.com/payments/PaymentStart?MerchantLogin=shop&nivid=inv7&istest=1" +
                "&RequestSum=250&RequestCurrCode=000&Desc=Order7&SignatureValue=$signature",
            ICleverApi.createPaymentStartUrl(body))
        assertNotNull(ICleverApi.createApi())

        val described = body.copy(description = "Roll & tea #7 для Олі")
        // Form encoding turns spaces into +, & and # into percent escapes, and Cyrillic letters
        // into their percent-escaped UTF-8 bytes.
        assertEquals("Roll+%26+tea+%237+%D0%B4%D0%BB%D1%8F+%D0%9E%D0%BB%D1%96",
            ICleverApi.createPaymentStartUrl(described).substringAfter("&Desc=").substringBefore("&SignatureValue="))
    }
}
