/*
 * Builds the Dagger component when the app process starts and keeps it in a static field, so other
 * code reaches the app-wide singletons through getComponent().
 */
package com.galmevio.shifu;

import android.app.Application;

import com.galmevio.shifu.di.AppComponent;
import com.galmevio.shifu.di.DaggerAppComponent;
import com.galmevio.shifu.di.modules.AppModule;

public class App extends Application {
    private static AppComponent component;

    /**
     * Returns null until onCreate has run.
     */
    public static AppComponent getComponent() {
        return component;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        component = DaggerAppComponent.builder().appModule(new AppModule(this)).build();
    }
}
