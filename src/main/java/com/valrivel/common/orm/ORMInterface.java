/*
 * Defines the ORMLite-backed data access: creating and dropping tables, writes given either an
 * entity or a builder, and queries through QueryBuilder. It also keeps a list of observers, so
 * readers such as BaseOrmLoader can reload after writes.
 */
package com.valrivel.common.orm;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.util.List;

/**
 * ORM操作接口，由ORMImp实现，VcomDBO统一对外提供
 *
 * @param <T>
 */
public interface ORMInterface<T> {

    /**
     * 数据变化的观察者，ORM写操作完成后在写入线程上回调
     */
    interface DaoObserver {
        /**
         * Runs on the writing thread. Listeners that touch the UI must switch threads themselves,
         * as BaseOrmLoader does.
         */
        void onChange();
    }

    /**
     * 创建表。如果表已存在，则跳过
     */
    int createTable(Class entity);

    /**
     * 删除表
     */
    int dropTable(Class entity);

    int insert(Class entity, Object data);

    int insert(Class entity, List dataList);

    int update(Class entity, Object data);

    int update(Class entity, UpdateBuilder updateBuilder);

    int insertOrUpdate(Class entity, Object data);

    int insertOrUpdate(Class<T> entity, List<T> dataList);

    int delete(Class entity, Object data);

    int delete(Class entity, DeleteBuilder deleteBuilder);

    T queryObject(Class entity, QueryBuilder queryBuilder);

    List<T> queryList(Class entity, QueryBuilder queryBuilder);

    void registerObserver(DaoObserver observer);

    void unregisterObserver(DaoObserver observer);

    /**
     * An ORMLite RuntimeExceptionDao wraps SQLException in unchecked RuntimeException, so callers
     * get no checked exceptions.
     */
    RuntimeExceptionDao getDao(Class clazz);
}
