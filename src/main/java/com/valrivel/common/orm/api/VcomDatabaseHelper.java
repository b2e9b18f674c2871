/*
 * Base open helper for ORMLite databases; it fixes the default cursor factory and passes the file
 * name and version through.
 */
package com.valrivel.common.orm.api;

import android.content.Context;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

/**
 * 数据库帮助类的基类，子类实现 onCreate(SQLiteDatabase, ConnectionSource) 和 onUpgrade 建表、升级
 */
public abstract class VcomDatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * @param context         上下文
     * @param databaseName    数据库文件名
     * @param databaseVersion 数据库版本
     */
    public VcomDatabaseHelper(Context context, String databaseName, int databaseVersion) {
        // A null CursorFactory selects SQLite's default cursors. Raising databaseVersion makes the
        // helper run onUpgrade on the next open.
        super(context, databaseName, null, databaseVersion);
    }
}
