/*
 * Opens the app's SQLite database through a lazily built helper singleton and defines its schema.
 * The file name comes from the current user's id, so each user gets a separate database, with a
 * fallback name when no user is known. onCreate builds the tables, mixing raw SQL tables with ORM
 * entity tables created through the DBO singleton. onUpgrade either wipes and rebuilds the schema
 * or steps through versions. closeDB clears the singleton, so the next getInstance picks the name
 * again.
 */
package com.obteria.macyandlarry.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;
import com.obteria.macyandlarry.UxinApplication;
import com.obteria.macyandlarry.entity.HWContent;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.entity.MessageTheme;
import com.obteria.macyandlarry.entity.Template;
import com.obteria.macyandlarry.entity.TemplateContent;
import com.obteria.macyandlarry.entity.TemplateGroup;
import com.obteria.macyandlarry.entity.ThemeComment;
import com.obteria.macyandlarry.entity.ThemeLike;
import com.obteria.macyandlarry.entity.Topic;
import com.obteria.macyandlarry.entity.TopicComment;
import com.obteria.macyandlarry.entity.TopicLike;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.util.Init;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.util.WriteLogToFile;
import com.obteria.macyandlarry.util.WriteLogToFileMF;
import com.valrivel.common.orm.api.VcomDatabaseHelper;

public class DatabaseHelper extends VcomDatabaseHelper {
    /**
     * Declared volatile so the double-checked locking in getInstance never gives another thread a
     * partly constructed helper.
     */
    private static volatile DatabaseHelper myDatabaseHelper;
    private Context dbcontext;
    /**
     * Overwritten on the first build and used in the log line, so it names the file of the live
     * helper.
     */
    private static String databasename = "vocmdefault";

    private DatabaseHelper(Context context, String DatabaseName,
                          int databaseVersion) {

        super(context, DatabaseName, databaseVersion);
        dbcontext = context;
    }

    public static DatabaseHelper getInstance(Context context) {
        if (myDatabaseHelper == null) {
            synchronized (DatabaseHelper.class) {
                if (myDatabaseHelper == null) {

                User user = ProcessUtil.getUser(context);
                if (user != null) {
                    // With user id 123 the file is 123_macyandlarry.sqlite. Without a user it is
                    // vocmdefault_macyandlarry.sqlite, and the failure is logged.
                    databasename = user.getUserId();
                } else {
                    WriteLogToFileMF.saveLogToFile("DBO getInstance 使用数据库出错，没有获取到用户信息");
                    databasename = "vocmdefault";
                }
                myDatabaseHelper = new DatabaseHelper(context, databasename
                        + "_macyandlarry.sqlite", Init.DATABASE_VERSION);
                }
            }
        }
        // Logged on every call, not only when the helper is built.
        WriteLogToFile.saveLogToFile("DBO getInstance 使用数据库："
                + databasename + "_macyandlarry.sqlite");
        return myDatabaseHelper;
    }

    /**
     * 关闭数据库
     */
    public void closeDB() {
        try {
            // Closes the existing helper and then drops the reference, so a later getInstance, for
            // example after another user logs in, opens that user's file.
            getInstance(dbcontext).close();
            myDatabaseHelper = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        System.out.println("database===========database create");

        createAllTabs(sqLiteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase,
                          ConnectionSource connectionSource, int oldVersion, int newVersion) {
        LogUtil.i("database upgrade oldVersion: " + oldVersion + "| newVersion: "
                + newVersion);
        // An oldVersion of 3 rebuilds everything and loses the stored rows, while 4 or higher
        // keeps the data.
        if (oldVersion < 4) {// 如果版本低于4
            // 删除所有表，再重建所有表
            dropAllTabs(sqLiteDatabase);
            createAllTabs(sqLiteDatabase);
        } else {
            // do upgrade
            SqliteUpdateHelper sqliteUpdateHelper = new SqliteUpdateHelper();
            // Steps once per version gap; from 4 to 6, i takes the values 4 and 5. With only a
            // default case, no step changes the schema.
            for (int i = oldVersion; i < newVersion; i++) {
                switch (i) {

                    default:
                        break;
                }
            }
        }
    }

    /**
     * Raw SQL tables are dropped with execSQL and entity tables through DBO.dropTable, matching
     * how createAllTabs makes each kind.
     */
    public void dropAllTabs(SQLiteDatabase writableDatabase) {
        writableDatabase.execSQL("DROP TABLE IF EXISTS t_friend"); // 老师、学生表
        writableDatabase.execSQL("DROP TABLE IF EXISTS t_group"); // 分组表
        writableDatabase.execSQL("DROP TABLE IF EXISTS t_groupFriend"); // 分组、老师关系表
        writableDatabase.execSQL("DROP TABLE IF EXISTS " + RecommandTypeDao.TABLE_NAME); // 推荐分类表

        DBO.getInstance(dbcontext).dropTable(TemplateGroup.class);
        DBO.getInstance(dbcontext).dropTable(Template.class);
        DBO.getInstance(dbcontext).dropTable(Message.class);
        DBO.getInstance(dbcontext).dropTable(MessageTheme.class);

        DBO.getInstance(dbcontext).dropTable(Message.class);
        DBO.getInstance(dbcontext).dropTable(ThemeComment.class);
        DBO.getInstance(dbcontext).dropTable(ThemeLike.class);

    }

    public void createAllTabs(SQLiteDatabase writableDatabase) {
        writableDatabase.execSQL("create table t_friend(f_id text not null primary key, user_type text, school_id text, f_name text, real_name text, sex text, header_image_url text, mobile text, sort text, post text, sign text, parent_id text);"); // 老师、学生表
        writableDatabase.execSQL(GroupDao.TABLE_FRIENDGROUP_CREATE); // 分组表
        // The composite key on g_id and f_id lets a friend belong to many groups but appear only
        // once in each group.
        writableDatabase.execSQL("create table t_groupFriend(g_id text not null, f_id text not null, f_name text, real_name text, user_type text, sort text, header_image_url text, constraint id primary key (g_id,f_id))"); // 分组、老师关系表
        DBO.getInstance(dbcontext).createTable(TemplateGroup.class);
        DBO.getInstance(dbcontext).createTable(TemplateContent.class);
        DBO.getInstance(dbcontext).createTable(Message.class);

        DBO.getInstance(UxinApplication.getContext()).createTable(HWContent.class);


        DBO.getInstance(UxinApplication.getContext()).createTable(MessageTheme.class);
        DBO.getInstance(UxinApplication.getContext()).createTable(ThemeComment.class);
        DBO.getInstance(UxinApplication.getContext()).createTable(ThemeLike.class);
        writableDatabase.execSQL(RecommandTypeDao.CREATE_SQL); // 推荐分类表
        DBO.getInstance(dbcontext).createTable(Topic.class); // 班级圈
        DBO.getInstance(dbcontext).createTable(TopicComment.class);
        DBO.getInstance(dbcontext).createTable(TopicLike.class);

    }
}
