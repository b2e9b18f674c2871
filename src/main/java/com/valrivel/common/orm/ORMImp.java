/*
 * Runs ORMLite table and row operations through the helper's connection source and DAOs, and tells
 * registered observers after each row write that completes. Single-row writes use the helper's
 * RuntimeExceptionDao, so a failure reaches the caller as an unchecked exception and skips
 * notification. Builder-based writes and table calls catch failures and return 0 instead.
 * Observers are held in a lazily created concurrent map owned by one instance, and notifyChanges
 * calls each of them synchronously on the writing thread. List writes loop over the single-row
 * methods, so observers hear once per row and once more at the end.
 */
package com.valrivel.common.orm;

import android.util.Log;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.table.TableUtils;
import com.valrivel.common.orm.api.VcomDatabaseHelper;
import com.valrivel.common.utils.LogUtil;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * ORM的具体实现，被VcomDBO类调用，以实现ORM功能
 *
 * @param <T>
 */
public class ORMImp<T> implements ORMInterface{
    /**
     * Placeholder value for every map entry, since ConcurrentHashMap rejects null values; the
     * map's keys act as the observer set, so registering the same observer twice keeps one entry.
     */
    private static final Object constantObject=new Object();
    private VcomDatabaseHelper databaseHelper;
    /**
     * Null until the first registerObserver call; notifyChanges and unregisterObserver do nothing
     * while it is null.
     */
    private ConcurrentHashMap<ORMInterface.DaoObserver, Object> daoObserverMap;
    public ORMImp(VcomDatabaseHelper databaseHelper) {
        this.databaseHelper = databaseHelper;
    }
    /**
     * 创建表。如果表已存在，则跳过
     * @param entity
     * @return
     */
    @Override
    public int createTable(Class entity) {
        int rei = 0;
        try {
            // Gives TableUtils's result, or 0 when an exception is caught and logged.
            rei = TableUtils.createTableIfNotExists(databaseHelper.getConnectionSource(), entity);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(e);
        }
        return rei;
    }
    /**
     * 删除表
     * @param entity
     * @return
     */
    @Override
    public int dropTable(Class entity) {
        int rei=0;
        try {
            // The true argument asks TableUtils to ignore drop errors such as a missing table;
            // anything still thrown is printed and 0 is returned.
            rei = TableUtils.dropTable(databaseHelper.getConnectionSource(), entity, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rei;
    }

    /**
     * 插入单条数据
     *
     * @param entity
     * @param data
     */
    @Override
    public int insert(Class entity, Object data) {
        // RuntimeExceptionDao rethrows SQLException unchecked, so on failure the exception reaches
        // the caller and notifyChanges is not reached.
        int rei = databaseHelper.getRuntimeExceptionDao(entity).create(data);
        notifyChanges();
        return rei;
    }

    @Override
    public int update(Class entity, Object data) {
        int rei = databaseHelper.getRuntimeExceptionDao(entity).update(data);
        notifyChanges();
        return rei;
    }

    @Override
    public int insertOrUpdate(Class entity, Object data) {
        // Returns the lines changed by whichever of create or update ORMLite chose, which depends
        // on whether a row with the data's id already exists.
        int rei = databaseHelper.getRuntimeExceptionDao(entity).createOrUpdate(data).getNumLinesChanged();
        notifyChanges();
        return rei;
    }

    @Override
    public int update(Class entity, UpdateBuilder updateBuilder) {
        int rei = 0;
        try {
            // Observers are notified only when update() returns without SQLException; on failure 0
            // is returned and nothing is notified.
            rei = updateBuilder.update();
            notifyChanges();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return rei;
    }

    @Override
    public int delete(Class entity, DeleteBuilder deleteBuilder) {
        int rei = 0;
        try {
            // As with the update builder, a caught SQLException returns 0 without notifying.
            rei = deleteBuilder.delete();
            notifyChanges();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return rei;
    }

    @Override
    public int delete(Class entity, Object data) {
        int rei = databaseHelper.getRuntimeExceptionDao(entity).delete(data);
        notifyChanges();
        return rei;
    }

    @Override
    public int insertOrUpdate(Class entity, List dataList) {
        int rei = 0;
        try {
            // rei counts rows whose call returned, not lines changed; three rows that each update
            // give 3. Any exception resets it to 0, while rows already written stay written.
            for (int i = 0; i < dataList.size(); i++) {
                insertOrUpdate(entity, dataList.get(i));
                rei++;
            }
            notifyChanges();
        } catch (Exception e) {
            Log.e("CommonLib dao异常", String.valueOf(e.getMessage()), e);
            rei = 0;
        }
        return rei;
    }

    @Override
    public T queryObject(Class entity, QueryBuilder bueryBuilder) {
        List<T> list = queryList(entity, bueryBuilder);
        // Null both when the query failed and when it matched no rows.
        return list != null && list.size() > 0 ? list.get(0) : null;
    }

    @Override
    public List<T> queryList(Class entity, QueryBuilder bueryBuilder) {
        List<T> list = null;
        try {
            // Uses the checked DAO; any failure is printed and null is returned, so callers must
            // handle a null list.
            list = databaseHelper.getDao(entity).query(bueryBuilder.prepare());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }


    /**
     * 批量插入数据，出错时返回0
     *
     * @param entity
     * @param dataList
     */
    @Override
    public int insert(Class entity, List dataList) {
        // Each row notifies through the single-row call, and observers are notified once more
        // when every row succeeded. On failure it returns 0, although earlier rows remain inserted.
        int rei = 0;
        try {
            for (int i = 0; i < dataList.size(); i++) {
                insert(entity, dataList.get(i));
                rei++;
            }
            notifyChanges();
        } catch (Exception e) {
            Log.e("CommonLib dao异常", String.valueOf(e.getMessage()), e);
            rei = 0;
        }
        return rei;
    }
    @Override
    public void registerObserver(ORMInterface.DaoObserver observer) {
        if (daoObserverMap == null) {
            synchronized (this) {
                if (daoObserverMap == null) {
                    daoObserverMap = new ConcurrentHashMap<DaoObserver,Object>();
                }
            }
        }
        // Sits outside the lock because the concurrent map handles concurrent puts itself.
        daoObserverMap.put(observer,constantObject);
    }
    @Override
    public void unregisterObserver(ORMInterface.DaoObserver observer) {
        if (daoObserverMap != null) {
            synchronized (daoObserverMap) {
                daoObserverMap.remove(observer);
            }
        }
    }

    @Override
    public RuntimeExceptionDao getDao(Class clazz) {
        return databaseHelper.getRuntimeExceptionDao(clazz);
    }

    public void notifyChanges() {
        if (daoObserverMap != null) {
            // The key set view is weakly consistent, so observers registered or removed during a
            // callback cause no ConcurrentModificationException.
            for (ORMInterface.DaoObserver daoObserver : daoObserverMap.keySet()) {
                daoObserver.onChange();
            }
        }
    }
}
