/*
 * Creates the app's SQLite schema on first open and on every version upgrade by running the same
 * create-if-missing pass over a fixed list of entity classes. A failure during that pass is logged
 * and rethrown unchecked.
 */
package com.pelnonix.schoolinfocore.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.pelnonix.schoolinfocore.model.local.ContentCache;
import com.pelnonix.schoolinfocore.model.local.MyAssignment;
import com.pelnonix.schoolinfocore.model.local.MyClass;
import com.pelnonix.schoolinfocore.model.local.OkaloosaStudent;

import java.sql.SQLException;

/**
 * The app's SQLite database, opened through OpenHelperManager for the @OrmLiteDao fields. Its
 * tables are those of the entities SiaOrmLiteConfigUtil lists; the fields are read from the
 * entities' annotations.
 */
public class SiaOrmLiteHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "sia.db";
    /**
     * Raising this number makes the open helper call onUpgrade on installs that hold an older
     * version.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Tables are created in this order, and a new entity must be listed here for its table to
     * exist.
     */
    private static final Class<?>[] tables = new Class[]{
            MyClass.class,
            MyAssignment.class,
            OkaloosaStudent.class,
            ContentCache.class
    };

    public SiaOrmLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        createTables(connectionSource);
    }

    /**
     * Adds the tables a newer version brings and keeps the rows the user already saved.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // Existing tables are skipped whole, so a column added to an existing entity is not
        // created by this pass.
        createTables(connectionSource);
    }

    private void createTables(ConnectionSource connectionSource) {
        try {
            for (Class<?> table : tables) {
                TableUtils.createTableIfNotExists(connectionSource, table);
            }
        } catch (SQLException e) {
            Log.e("SiaOrmLiteHelper", "Could not create the tables", e);
            // Wrapping is needed because onCreate and onUpgrade cannot throw the checked
            // SQLException. As a result, opening the database fails instead of going on without
            // tables.
            throw new RuntimeException(e);
        }
    }
}
