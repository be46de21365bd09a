/*
 * Builds a Retrofit client that parses bodies with Gson and lets interface methods return RxJava 2
 * types such as Single; a base URL that has a path must end in a slash.
 */
package com.galmevio.shifu.data.utils

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitUtil {

    fun getBaseJsonRetrofit(url: String): Retrofit = Retrofit.Builder()
        .baseUrl(url)
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
}
