package com.brasarix.ikan2.app;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.brasarix.ikan2.dao.DeviceGroupDao;

/**
 * The app's Room database ("ikan2.db"): the camera groups table {@code deviceGroupBean}. Room
 * finds the hand-written {@link AppDatabase_Impl} by name; queries must run off the main thread.
 */
public abstract class AppDatabase extends RoomDatabase {

    private static AppDatabase sInstance;
    private static Context sApplication;

    /** The database of this application, opened on first use (one per application instance). */
    public static synchronized AppDatabase getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (sInstance == null || sApplication != application) {
            sInstance = Room.databaseBuilder(application, AppDatabase.class, "ikan2.db").build();
            sApplication = application;
        }
        return sInstance;
    }

    public abstract DeviceGroupDao deviceGroupDao();
}
