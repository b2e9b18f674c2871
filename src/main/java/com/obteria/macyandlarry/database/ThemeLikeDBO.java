/*
 * Reads, saves and deletes the like records of a homework or notice in the local database, keyed
 * by the theme_id column. Each method gets the DBO singleton from the application context and asks
 * it for a query or delete builder. It adds one equality condition and hands the builder back to
 * DBO to run. Failures are printed and swallowed, so callers see only null, false or nothing.
 */
package com.obteria.macyandlarry.database;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.obteria.macyandlarry.UxinApplication;
import com.obteria.macyandlarry.entity.ThemeLike;

import java.util.List;

/***
 * 名称：作业、通知点赞数据操作
 */

public class ThemeLikeDBO {

    /**
     * 功能描述：某作业或通知的全部点赞，出错时返回null
     */
    public List<ThemeLike> getAllData(String themeId) {
        List<ThemeLike> list = null;
        try {
            QueryBuilder<?, ?> queryBuilder = DBO.getInstance(UxinApplication.getContext()).getQueryBuilder(ThemeLike.class);
            // SelectArg binds themeId as a query parameter instead of writing it into the SQL
            // text.
            queryBuilder.where().eq("theme_id", new SelectArg(themeId));
            list = DBO.getInstance(UxinApplication.getContext()).queryList(ThemeLike.class, queryBuilder);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 功能描述：点赞保存
     * @return 全部保存成功时为true
     */
    public boolean save(List<ThemeLike> list) {
        boolean reb = false;
        try {
            int num = DBO.getInstance(UxinApplication.getContext()).insert(ThemeLike.class, list);
            // True only when the inserted count equals the list size; a null list always ends in
            // the catch and gives false.
            reb = num == list.size();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reb;
    }

    /**
     * 功能描述：根据作业id删除点赞
     */
    public void deleteByThemeId(String themeId) {
        try {
            DeleteBuilder deletebuilder = DBO.getInstance(UxinApplication.getContext()).getDao(ThemeLike.class).deleteBuilder();
            deletebuilder.where().eq("theme_id", new SelectArg(themeId));
            // Errors are only printed, so the caller cannot tell a failed delete from a finished
            // one.
            DBO.getInstance(UxinApplication.getContext()).delete(ThemeLike.class, deletebuilder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
