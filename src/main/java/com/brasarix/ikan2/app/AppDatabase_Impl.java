/*
 * Builds the open helper for AppDatabase at schema version 1. On first creation it makes the
 * deviceGroupBean table and records the identity hash in room_master_table; on drop it removes
 * only that table. Opening stores the connection and starts invalidation tracking for
 * deviceGroupBean, the one table the tracker watches. The DAO is created lazily, once per database
 * instance.
 */
package com.brasarix.ikan2.app;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.brasarix.ikan2.dao.DeviceGroupDao;
import com.brasarix.ikan2.dao.DeviceGroupDao_Impl;

/**
 * Hand-written in place of what Room's annotation processor would generate for {@link AppDatabase}
 * (the committed {@link DeviceGroupDao_Impl} is generated code): creates the table whose columns
 * DeviceGroupDao_Impl binds and reads, and hands out that DAO.
 */
public final class AppDatabase_Impl extends AppDatabase {

    /**
     * Written to room_master_table and passed as both identity and legacy hash, so RoomOpenHelper
     * compares the stored value with it on open.
     */
    private static final String IDENTITY_HASH = "ikan2-deviceGroupBean-1";

    private volatile DeviceGroupDao mDeviceGroupDao;

    @NonNull
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(@NonNull DatabaseConfiguration config) {
        RoomOpenHelper callback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(@NonNull SupportSQLiteDatabase db) {
                // Column names and order must match what DeviceGroupDao_Impl binds and reads; a
                // change here needs the same change there.
                db.execSQL("CREATE TABLE IF NOT EXISTS `deviceGroupBean` (`groupId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                        + "`account` TEXT, `groupName` TEXT, `deviceId1` TEXT, `deviceId2` TEXT, `deviceId3` TEXT, `deviceId4` TEXT)");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Row 42 is the fixed row holding the identity hash; INSERT OR REPLACE keeps it a
                // single row.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, ?)", new Object[]{IDENTITY_HASH});
            }

            @Override
            public void dropAllTables(@NonNull SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `deviceGroupBean`");
            }

            @Override
            public void onCreate(@NonNull SupportSQLiteDatabase db) {
            }

            @Override
            public void onOpen(@NonNull SupportSQLiteDatabase db) {
                // Set before the tracker starts, so the tracker works on this open connection.
                mDatabase = db;
                internalInitInvalidationTracker(db);
            }

            @NonNull
            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull SupportSQLiteDatabase db) {
                // Reports the schema valid without checking columns, so a table that differs from
                // the create statement is opened as it is.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, IDENTITY_HASH, IDENTITY_HASH);
        return config.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name).callback(callback).build());
    }

    @NonNull
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Only deviceGroupBean is observed; no other table produces change notifications.
        return new InvalidationTracker(this, "deviceGroupBean");
    }

    @Override
    public void clearAllTables() {
        // Removes all rows but keeps the table and its schema.
        getOpenHelper().getWritableDatabase().execSQL("DELETE FROM `deviceGroupBean`");
    }

    @Override
    public DeviceGroupDao deviceGroupDao() {
        // Double-checked on the volatile field: the lock is taken only while the DAO is still
        // null, and racing threads end up with the same instance.
        if (mDeviceGroupDao == null) {
            synchronized (this) {
                if (mDeviceGroupDao == null) {
                    mDeviceGroupDao = new DeviceGroupDao_Impl(this);
                }
            }
        }
        return mDeviceGroupDao;
    }
}
