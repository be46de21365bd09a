/*
 * Binds ILiqPayApi with a Kodein provider, so each lookup calls createApi anew and picks up
 * whatever liqpay.url property is set at that moment.
 */
package com.galmevio.shifu.di.kodein

import com.galmevio.shifu.epayments.liqpay.api.ILiqPayApi
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.bind
import com.github.salomonbrys.kodein.provider

object KodeinX {

    val kodein = Kodein {
        bind<ILiqPayApi>() with provider { ILiqPayApi.createApi() }
    }
}
