/*
 * Puts one shared FragmentFactory, built with its no-argument constructor, into the Dagger graph.
 */
package com.galmevio.shifu.di.modules

import com.galmevio.shifu.view.fragment.impl.factory.FragmentFactory

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

@Module
class FragmentFactoryModule {

    @Provides
    @Singleton
    fun provide() = FragmentFactory()
}
