/*
 * Runs raw SQLite statements against the helper's database without going through ORMLite DAOs.
 * Each write method opens the writable database and wraps its one statement in a transaction. It
 * marks the transaction successful only after the statement returns and ends it in finally, so a
 * statement that throws is rolled back and the method returns 0 or false. The two query methods
 * read a raw cursor into either entity instances, filled through setters found by reflection, or
 * per-row column maps, and close the cursor in finally. None of these methods notify the ORM
 * observers.
 */
package com.valrivel.common.orm;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.util.ArrayMap;

import com.j256.ormlite.db.DatabaseType;
import com.j256.ormlite.field.DatabaseFieldConfig;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.valrivel.common.orm.api.VcomDatabaseHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * SQL的具体实现，被VcomDBO类调用，以实现ORM功能
 *
 * @param <T>
 */
public class SQLImp<T> implements SQLInterface<T> {
    private VcomDatabaseHelper databaseHelper;

    public SQLImp(VcomDatabaseHelper databaseHelper) {
        this.databaseHelper = databaseHelper;
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        return databaseHelper.getReadableDatabase();
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        return databaseHelper.getWritableDatabase();
    }

    @Override
    public long sqlInsert(String table, String nullColumnHack, ContentValues contentvalues) {
        long num = 0;
        SQLiteDatabase db = null;
        try {
            db = databaseHelper.getWritableDatabase();
            db.beginTransaction();
            // SQLiteDatabase.insert returns the new row ID, or -1 when the insert fails without
            // throwing; 0 comes back only when an exception is caught.
            num = db.insert(table, nullColumnHack, contentvalues);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
        return num;
    }

    @Override
    public int sqlUpdate(String table, ContentValues contentvalues, String whereClause, String[] whereArgs) {
        int num = 0;
        SQLiteDatabase db = null;
        try {
            db = databaseHelper.getWritableDatabase();
            db.beginTransaction();
            // Returns the number of rows affected, or 0 when an exception is caught; a null
            // whereClause applies the update to every row.
            num = db.update(table, contentvalues, whereClause, whereArgs);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
        return num;
    }

    @Override
    public int sqlDelete(String table, String whereClause, String[] whereArgs) {
        int num = 0;
        SQLiteDatabase db = null;
        try {
            db = databaseHelper.getWritableDatabase();
            db.beginTransaction();
            // Returns the rows deleted, and also 0 when an exception is caught, so 0 alone does
            // not tell a failure from a delete that matched nothing.
            num = db.delete(table, whereClause, whereArgs);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
        return num;
    }

    @Override
    public boolean sqlExecSQL(String sql) {
        boolean reb = false;
        SQLiteDatabase db = null;
        try {
            db = databaseHelper.getWritableDatabase();
            db.beginTransaction();
            // execSQL runs one statement that returns no data; reb turns true only if it and the
            // success mark both complete.
            db.execSQL(sql);
            db.setTransactionSuccessful();
            reb = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
        return reb;
    }

    @Override
    public List<?> sqlQueryObjectList(String sql, Class entity) {
        // The list is never null: it is empty when no rows match or when reading fails before the
        // first row.
        List reList = new ArrayList();
        Cursor cursor = null;
        try {
            // Selection arguments are passed as null, so any values must already be in the SQL
            // text.
            cursor = databaseHelper.getReadableDatabase().rawQuery(sql, null);
            while (cursor.moveToNext()) {
                // Needs an accessible no-argument constructor; if creation fails, the outer catch
                // stops reading and returns the rows built so far.
                Object entityInstance = entity.newInstance();
                Field[] fields = entity.getDeclaredFields();

                String filedName = null;
                Method setMethod = null;
                for (int i = 0; i < fields.length; i++) {
                    Field f = fields[i];
                    filedName = f.getName();
                    // The setter name is built from the field name: field userName of type String
                    // gives setUserName(String). A field without such a setter throws here and is
                    // left unset.
                    String methodName = "set" + filedName.substring(0, 1).toUpperCase() + filedName.substring(1);
                    try {
                        setMethod = entity.getDeclaredMethod(methodName, f.getType());
                        String type = f.getType().getSimpleName();
                        // Types are chosen by substring of the simple name, so String fields and
                        // Integer or int fields are filled, and any other field keeps its default
                        // value.
                        if (type.indexOf("String") != -1) {
                            // 字符串字段按ORMLite配置的列名读取
                            DatabaseType databaseType = databaseHelper.getConnectionSource().getDatabaseType();
                            // The table config is rebuilt for each String field of each row. The
                            // column comes from the field's ORMLite annotation when it names one,
                            // such as columnName user_name, and otherwise from the Java field
                            // name.
                            DatabaseTableConfig dtc = DatabaseTableConfig.fromClass(databaseHelper.getConnectionSource(), entity);
                            DatabaseFieldConfig fieldConfig = DatabaseFieldConfig.fromField(databaseType, dtc.getTableName(), f);
                            String shujukufiledname = fieldConfig == null ? null : fieldConfig.getColumnName();
                            if (shujukufiledname == null) {
                                shujukufiledname = filedName;
                            }
                            setMethod.invoke(entityInstance, cursor.getString(cursor.getColumnIndexOrThrow(shujukufiledname)));
                        } else if (type.indexOf("Integer") != -1 || type.indexOf("int") != -1) {
                            // Integer fields look up the column by the Java field name only,
                            // without the ORMLite column-name mapping used for strings.
                            setMethod.invoke(entityInstance, cursor.getInt(cursor.getColumnIndexOrThrow(filedName)));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Each row is added even if some of its fields failed, because field errors are
                // caught one field at a time.
                reList.add(entityInstance);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return reList;
    }

    @Override
    public List<ArrayMap> sqlQueryObjectList(String sql) {
        List<ArrayMap> reList = new ArrayList();
        Cursor cursor = null;
        try {
            cursor = databaseHelper.getReadableDatabase().rawQuery(sql, null);
            while (cursor.moveToNext()) {
                ArrayMap hashMap = new ArrayMap();
                for (String colname : cursor.getColumnNames()) {
                    // Every column value is read with getString and keyed by its column name, so
                    // numbers come back as text, for example 42 as "42".
                    hashMap.put(colname, cursor.getString(cursor.getColumnIndexOrThrow(colname)));
                }
                reList.add(hashMap);
            }
        } catch (Exception e) {
            // 出错时返回已读取的结果
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return reList;
    }

}
