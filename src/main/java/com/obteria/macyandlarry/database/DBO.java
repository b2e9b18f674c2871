/*
 * Gives the app one shared VcomDBO bound to the DatabaseHelper singleton. closeDb closes that
 * helper and clears this instance, so the next getInstance builds a fresh pair.
 */
package com.obteria.macyandlarry.database;

import android.content.Context;

import com.valrivel.common.orm.api.VcomDBO;
import com.valrivel.common.orm.api.VcomDatabaseHelper;

import java.util.List;

public class DBO extends VcomDBO {

    private static DBO dbo;


    private DBO(VcomDatabaseHelper databaselp) {
        super(databaselp);
    }

    public static synchronized DBO getInstance(Context context) {
        if (dbo == null) {
            dbo = new DBO(DatabaseHelper.getInstance(context));
        }

        return dbo;
    }


    /**
     * 关闭数据库
     *
     * @param context
     */
    public void closeDb(Context context) {
        try {

            DatabaseHelper.getInstance(context).closeDB();
            if (dbo != null) {
                dbo = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 查看记录是否存在
     */
    public boolean recordIsExist(String sql) {
        boolean reb = false;
        try {
            // Runs the raw SQL and reports whether it returned any row. Any exception, including a
            // failed query, yields false.
            List list = dbo.sqlQueryObjectList(sql);
            if (list.size() > 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reb;
    }

}
