/*
 * Runs a card payment in a web view and returns the outcome as a string extra. onCreate reads its
 * inputs from saved state or the launch intent, and beginCheckout signs a checkout request and
 * opens the page the API call ended on. Once a start-pay page loads, checkStatus polls with the
 * same order id until success or ten minutes pass. Every exit, including cancel and errors, goes
 * through returnStatusAndFinish.
 */
package com.galmevio.shifu.epayments.liqpay

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import com.github.salomonbrys.kodein.instance
import com.galmevio.shifu.R
import com.galmevio.shifu.data.net.api.firebaseAPI.responces.CardPaymentSystem
import com.galmevio.shifu.data.net.rxjava.RxCompositeDisposable
import com.galmevio.shifu.data.utils.AppLogger
import com.galmevio.shifu.di.kodein.KodeinX
import com.galmevio.shifu.epayments.liqpay.api.ILiqPayApi

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

open class PayLiqPayActivity : AppCompatActivity() {


    @BindView(R.id.web_view)
    @SuppressLint("NonConstantResourceId")
    lateinit var webView: WebView
    private val api: ILiqPayApi = KodeinX.kodein.instance()
    private var sum: Double = -1.0
    private var phone: String? = null
    private var description: String? = null
    private var liqPay: CardPaymentSystem.LiqPay? = null
    private var progressDialog: ProgressDialog? = null
    private val disposable = RxCompositeDisposable()

    /**
     * Lets a subclass supply a different ILiqPayApi; checkout and status polling both call this
     * rather than the field.
     */
    protected open fun getApi() = api

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_unipay)

        (savedInstanceState ?: intent.extras)?.let {
            // Saved state is preferred over the intent, so after recreation the values come from
            // onSaveInstanceState.
            sum = it.getDouble(ARG_SUM)
            phone = it.getString(ARG_PHONE)
            description = it.getString(ARG_DESCRIPTION)
            liqPay = it.getParcelable(ARG_LIQ_PAY)
        }

        // Throws IllegalArgumentException if the sum stayed -1.0 or any other value is null, which
        // the later !! uses rely on.
        require(sum != -1.0 && phone != null && description != null && liqPay != null)

        ButterKnife.bind(this)

        // Runs on every creation, including recreation from saved state, so each one starts a new
        // checkout with a new order id.
        beginCheckout()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putDouble(ARG_SUM, sum)
        outState.putString(ARG_PHONE, phone)
        outState.putString(ARG_DESCRIPTION, description)
        outState.putParcelable(ARG_LIQ_PAY, liqPay)
    }

    override fun onDestroy() {
        super.onDestroy()
        disposable.dispose()
        hideProgress()
    }

    @OnClick(R.id.ivCancel)
    @SuppressLint("NonConstantResourceId")
    fun onBtnCancelClick() {
        returnStatusAndFinish(STATUS_CANCEL)
    }

    private fun beginCheckout() {
        showProgress()
        // The order id is whole seconds since the epoch, e.g. 12345678 ms gives "12345";
        // checkStatus reuses it so the status query names this order.
        val id = (System.currentTimeMillis() / 1000).toString()
        val params = ILiqPayApi.createCheckoutParams(
            publicKey = liqPay!!.publicKey,
            id = id,
            phone = phone!!,
            sum = sum,
            description = description!!
        )
        val data = ILiqPayApi.createBase64Data(params)
        // The Base64 data and the signature both come from the same params map, signed with the
        // private key.
        val signature = ILiqPayApi.createSignature(params, liqPay!!.privateKey)
        disposable.add(getApi().checkout(data, signature)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The web view opens the URL of the final request, after any redirects OkHttp
                // followed; the response body is not read here.
                showWebPage(it.raw().request().url().toString(), id)
            }, {
                AppLogger.e(it)
                AppLogger.toCrashlytics(it)
                returnStatusAndFinish(STATUS_ERROR)
            })
        )
    }


    @SuppressLint("SetJavaScriptEnabled")
    private fun showWebPage(url: String, id: String) {
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webChromeClient = object : WebChromeClient() {}
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                // Polling starts only when a page whose URL begins with the start-pay address has
                // loaded; other pages leave the progress dialog up.
                if (url.startsWith(ILiqPayApi.createStartPayUrl())) {
                    hideProgress()
                    checkStatus(id)
                }
            }
        }
        webView.loadUrl(url)
    }

    private fun checkStatus(id: String) {
        val params = ILiqPayApi.createCheckStatusParams(liqPay!!.publicKey, id)
        val base64Data = ILiqPayApi.createBase64Data(params)
        val signature = ILiqPayApi.createSignature(params, liqPay!!.privateKey)
        // Poll the payment status until it succeeds or the timeout expires
        disposable.add(Observable.interval(500, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .flatMap {
                // Every 500 ms a status request is made; a failed request becomes STATUS_UNKNOWN
                // rather than an error, so network failures do not end the polling.
                getApi().checkStatus(base64Data, signature)
                    .map { it.status }
                    .onErrorReturn { STATUS_UNKNOWN }
                    .toObservable()
                }
            .filter { it == STATUS_SUCCESS }
            .timeout(10, TimeUnit.MINUTES)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                disposable.dispose()
                returnStatusAndFinish(it)
            }, {
                // Reached when no success arrives within ten minutes, since statuses dropped by
                // the filter do not reset the timeout, or on any other stream error; both end as
                // STATUS_ERROR.
                AppLogger.e(it)
                AppLogger.toCrashlytics(it)
                returnStatusAndFinish(STATUS_ERROR)
            })
        )
    }

    private fun showProgress() {
        // The null check keeps at most one dialog; hideProgress clears the field so a later call
        // builds a new one.
        if (progressDialog == null) {
            progressDialog = ProgressDialog(this).apply {
                setTitle(R.string.please_wait)
                setMessage(getString(R.string.loadings))
                setCancelable(false)
                show()
            }
        }
    }

    private fun hideProgress() {
        if (progressDialog != null) {
            progressDialog!!.cancel()
        }
        progressDialog = null
    }

    private fun returnStatusAndFinish(status: String) {
        webView.stopLoading()
        val intent = Intent().apply {
            putExtra(EXTRA_PAYMENT_STATUS, status)
        }
        // RESULT_OK is set for success, cancel and error alike; callers tell them apart by
        // EXTRA_PAYMENT_STATUS.
        setResult(RESULT_OK, intent)
        finish()
    }

    companion object {
        const val STATUS_SUCCESS = "success"
        const val STATUS_CANCEL = "canceled"
        const val STATUS_ERROR = "error"
        const val STATUS_UNKNOWN = "unknown"

        const val EXTRA_PAYMENT_STATUS = "status"

        private const val ARG_SUM = "sum"
        private const val ARG_PHONE = "phone"
        private const val ARG_DESCRIPTION = "description"
        private const val ARG_LIQ_PAY = "liq_pay"

        /**
         * Uses the same keys onCreate reads, and onCreate requires all four values.
         */
        fun newIntent(
            context: Context,
            sum: Double,
            phone: String,
            description: String,
            liqPay: CardPaymentSystem.LiqPay
        ): Intent {
            return Intent(context, PayLiqPayActivity::class.java).apply {
                putExtra(ARG_SUM, sum)
                putExtra(ARG_PHONE, phone)
                putExtra(ARG_DESCRIPTION, description)
                putExtra(ARG_LIQ_PAY, liqPay)
            }
        }
    }
}
