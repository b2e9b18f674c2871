/*
 * Gives callers one object for both ORMLite and raw SQL access to the database held by one helper.
 * The constructor builds an ORMImp and an SQLImp over that same helper, and each interface method
 * forwards to one of them unchanged, so results and error handling are those of the delegate.
 * Observers registered here live in this instance's ORMImp. They hear about ORM row writes made
 * through this object, but not about raw SQL writes or writes made through another VcomDBO. The
 * query builder helpers let callers build a QueryBuilder to pass back into queryObject or
 * queryList.
 */
package com.valrivel.common.orm.api;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.util.ArrayMap;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.valrivel.common.orm.ORMImp;
import com.valrivel.common.orm.ORMInterface;
import com.valrivel.common.orm.SQLImp;
import com.valrivel.common.orm.SQLInterface;

import java.sql.SQLException;
import java.util.List;

/**
 * 对所有数据库的操作，都通过本类统一进行。本类成员方法的实现，都是调用父接口类(ORMInterface和SQLInterface）
 *
 * @param <T>
 */
public class VcomDBO<T> implements ORMInterface<T>, SQLInterface<T> {
    private VcomDatabaseHelper databaseHelper;
    private ORMInterface<T> dboi;
    private SQLInterface<T> sqldboi;

    public VcomDBO(VcomDatabaseHelper databaseHelper) {
        this.databaseHelper = databaseHelper;
        // Each VcomDBO gets its own ORMImp and therefore its own observer map.
        dboi = new ORMImp<T>(databaseHelper);
        sqldboi = new SQLImp<T>(databaseHelper);
    }

    /**
     * 创建表.
     *
     * @param entity
     * @return
     */
    @Override
    public int createTable(Class entity) {
        return dboi.createTable(entity);
    }

    /**
     * 删除表.
     *
     * @param entity
     * @return
     */
    @Override
    public int dropTable(Class entity) {
        return dboi.dropTable(entity);
    }

    @Override
    public int insert(Class entity, Object data) {
        // The cast to T is unchecked and erased at runtime, so any object reaches the delegate and
        // the DAO for entity decides what it accepts.
        return dboi.insert(entity, (T) data);
    }

    @Override
    public int insert(Class entity, List dataList) {
        return dboi.insert(entity, dataList);
    }

    @Override
    public int update(Class entity, Object data) {
        return dboi.update(entity, (T) data);
    }

    @Override
    public int insertOrUpdate(Class entity, Object data) {
        return dboi.insertOrUpdate(entity, (T) data);
    }

    @Override
    public T queryObject(Class entity, QueryBuilder bueryBuilder) {
        // Null when the delegate's query fails or matches nothing.
        return (T) dboi.queryObject(entity, bueryBuilder);
    }

    @Override
    public List queryList(Class entity, QueryBuilder bueryBuilder) {
        return dboi.queryList(entity, bueryBuilder);
    }

    @Override
    public int update(Class entity, UpdateBuilder updateBuilder) {
        return dboi.update(entity, updateBuilder);
    }

    @Override
    public int delete(Class entity, DeleteBuilder deleteBuilder) {
        return dboi.delete(entity, deleteBuilder);
    }

    @Override
    public int insertOrUpdate(Class<T> entity, List<T> dataList) {
        return dboi.insertOrUpdate(entity, dataList);
    }

    public QueryBuilder queryBuilder(Class entity) {
        QueryBuilder queryBuilder = null;
        try {
            // Returns null on SQLException, so the result should be checked before adding
            // conditions or passing it to queryList.
            queryBuilder = databaseHelper.getDao(entity).queryBuilder();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return queryBuilder;
    }

    /**
     * Same lookup as queryBuilder: each call gets a new builder from the helper's checked DAO for
     * the entity.
     */
    public QueryBuilder getQueryBuilder(Class entity) {
        QueryBuilder queryBuilder = null;
        try {
            queryBuilder = databaseHelper.getDao(entity).queryBuilder();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return queryBuilder;
    }

    @Override
    public int delete(Class entity, Object data) {
        return dboi.delete(entity, (T) data);
    }

    @Override
    public boolean sqlExecSQL(String sql) {
        // Raw SQL methods forward to SQLImp and never call notifyChanges, so registered observers
        // are not told about these writes.
        return sqldboi.sqlExecSQL(sql);
    }

    @Override
    public long sqlInsert(String table, String nullColumnHack, ContentValues contentvalues) {
        return sqldboi.sqlInsert(table, nullColumnHack, contentvalues);
    }

    @Override
    public int sqlUpdate(String table, ContentValues contentvalues, String whereClause, String[] whereArgs) {
        return sqldboi.sqlUpdate(table, contentvalues, whereClause, whereArgs);
    }

    @Override
    public int sqlDelete(String table, String whereClause, String[] whereArgs) {
        return sqldboi.sqlDelete(table, whereClause, whereArgs);
    }

    @Override
    public List<ArrayMap> sqlQueryObjectList(String sql) {
        return sqldboi.sqlQueryObjectList(sql);
    }

    @Override
    public List<?> sqlQueryObjectList(String sql, Class entity) {
        return sqldboi.sqlQueryObjectList(sql, entity);
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        return sqldboi.getWritableDatabase();
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        return sqldboi.getReadableDatabase();
    }

    /**
     * Returns the helper that both delegates share.
     */
    public VcomDatabaseHelper getdatabaseHelper() {
        return databaseHelper;
    }


    @Override
    public void registerObserver(DaoObserver observer) {
        // Forwarded to the ORMImp, where the observer is stored and later called after ORM row
        // writes.
        dboi.registerObserver(observer);
    }

    @Override
    public void unregisterObserver(DaoObserver observer) {
        dboi.unregisterObserver(observer);
    }

    @Override
    public RuntimeExceptionDao getDao(Class clazz) {
        // Returns the helper's RuntimeExceptionDao, whose methods throw unchecked exceptions
        // instead of SQLException.
        return dboi.getDao(clazz);
    }
}
