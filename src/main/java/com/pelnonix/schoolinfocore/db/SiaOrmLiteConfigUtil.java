/*
 * Standalone program whose main writes ORMLite's table configuration file, ormlite_config.txt,
 * into the project's raw resources for the four model classes listed.
 */
package com.pelnonix.schoolinfocore.db;

import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;
import com.pelnonix.schoolinfocore.model.local.ContentCache;
import com.pelnonix.schoolinfocore.model.local.MyAssignment;
import com.pelnonix.schoolinfocore.model.local.MyClass;
import com.pelnonix.schoolinfocore.model.local.OkaloosaStudent;

import java.io.IOException;
import java.sql.SQLException;

public class SiaOrmLiteConfigUtil extends OrmLiteConfigUtil {

    /**
     * Any new persisted model must be added here and main rerun, or the config file will not
     * describe it.
     */
    private static final Class<?>[] classes = new Class[]{
            MyClass.class,
            MyAssignment.class,
            OkaloosaStudent.class,
            ContentCache.class
    };

    public static void main(String[] args) throws SQLException, IOException {
        writeConfigFile("ormlite_config.txt", classes);
    }
}
