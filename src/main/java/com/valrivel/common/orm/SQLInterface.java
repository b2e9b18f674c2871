/*
 * Raw-SQL counterpart of ORMInterface: it exposes the SQLiteDatabase itself and mirrors its
 * insert, update, delete, exec and query calls.
 */
package com.valrivel.common.orm;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.util.ArrayMap;

import java.util.List;

/**
 * 原生SQL操作接口，由SQLImp实现，VcomDBO统一对外提供
 *
 * @param <T>
 */
public interface SQLInterface<T> {

    SQLiteDatabase getReadableDatabase();

    SQLiteDatabase getWritableDatabase();

    /**
     * As in SQLiteDatabase.insert, nullColumnHack names a column to set to null when contentvalues
     * is empty.
     */
    long sqlInsert(String table, String nullColumnHack, ContentValues contentvalues);

    int sqlUpdate(String table, ContentValues contentvalues, String whereClause, String[] whereArgs);

    int sqlDelete(String table, String whereClause, String[] whereArgs);

    /**
     * 执行SQL，成功返回true
     */
    boolean sqlExecSQL(String sql);

    /**
     * 查询结果的每一行是一个 列名→字符串值 的ArrayMap
     */
    List<ArrayMap> sqlQueryObjectList(String sql);

    /**
     * 查询结果的每一行通过setter填充为entity的一个实例
     */
    List<?> sqlQueryObjectList(String sql, Class entity);
}
