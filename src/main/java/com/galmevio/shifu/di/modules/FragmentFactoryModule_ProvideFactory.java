/*
 * Adapts FragmentFactoryModule's provide method to Dagger's Factory interface: get passes the held
 * module to the static provide, which calls module.provide() and rejects a null result.
 */
package com.galmevio.shifu.di.modules;

import com.galmevio.shifu.view.fragment.impl.factory.FragmentFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FragmentFactoryModule_ProvideFactory implements Factory<FragmentFactory> {
  private final FragmentFactoryModule module;

  public FragmentFactoryModule_ProvideFactory(FragmentFactoryModule module) {
    this.module = module;
  }

  @Override
  public FragmentFactory get() {
    return provide(module);
  }

  public static FragmentFactoryModule_ProvideFactory create(FragmentFactoryModule module) {
    return new FragmentFactoryModule_ProvideFactory(module);
  }

  /**
   * If module.provide() returns null, this throws NullPointerException with the given message, so
   * get never hands out null.
   */
  public static FragmentFactory provide(FragmentFactoryModule module) {
    return Preconditions.checkNotNull(
        module.provide(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
