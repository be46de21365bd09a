/*
 * Collects RxJava subscriptions so that dispose cancels them together; CompositeDisposable
 * disposes anything added after that at once.
 */
package com.galmevio.shifu.data.net.rxjava

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

class RxCompositeDisposable {

    private val disposables = CompositeDisposable()

    fun add(disposable: Disposable) {
        disposables.add(disposable)
    }

    fun dispose() {
        disposables.dispose()
    }
}
