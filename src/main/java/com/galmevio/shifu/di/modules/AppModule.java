/*
 * Dagger module that turns the context App hands over into the two app-wide singletons: the
 * preferences manager and the Room database stored in the file shifu.db.
 */
package com.galmevio.shifu.di.modules;

import android.content.Context;

import androidx.room.Room;

import com.galmevio.shifu.data.PreferencesManager;
import com.galmevio.shifu.data.room.AppDatabase;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

@Module
public class AppModule {
    private final Context context;

    /**
     * App passes itself, so the held context is the Application and lives as long as the process.
     */
    public AppModule(Context context) {
        this.context = context;
    }

    @Provides
    @Singleton
    PreferencesManager providePreferencesManager() {
        return new PreferencesManager(context);
    }

    @Provides
    @Singleton
    AppDatabase provideAppDatabase() {
        // The builder does not allow main-thread queries, so DAO calls on the main thread throw;
        // Room opens the file on first use.
        return Room.databaseBuilder(context, AppDatabase.class, "shifu.db").build();
    }
}
