/*
 * Dagger component over AppModule and FragmentFactoryModule that App builds at startup; its
 * getters expose the preferences manager, fragment factory and database, and Singleton-scoped
 * providers give one shared instance per component.
 */
package com.galmevio.shifu.di;

import com.galmevio.shifu.data.PreferencesManager;
import com.galmevio.shifu.data.room.AppDatabase;
import com.galmevio.shifu.di.modules.AppModule;
import com.galmevio.shifu.di.modules.FragmentFactoryModule;
import com.galmevio.shifu.view.fragment.impl.factory.FragmentFactory;

import javax.inject.Singleton;

import dagger.Component;

@Singleton
@Component(modules = {AppModule.class, FragmentFactoryModule.class})
public interface AppComponent {
    PreferencesManager getPreferencesManager();

    FragmentFactory getFragmentFactory();

    AppDatabase getAppDatabase();
}
