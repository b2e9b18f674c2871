/*
 * Stores recommendation messages in the t_recommand_type SQLite table through the DBO helper and
 * reads them back as Message objects. insert stamps the message and hands it to buildRecord, which
 * flattens the message and its Detail into one row. readRecommands returns rows of one item type
 * newest first, converting them with readFromCursor. Rows are removed either all at once or by
 * their autoincrement id.
 */
package com.obteria.macyandlarry.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.obteria.macyandlarry.entity.Group;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.util.StringUtil;

import java.util.Date;

public class RecommandTypeDao {


    /**
     * CREATE_SQL, buildRecord and readFromCursor all use these column constants, except that
     * CREATE_SQL writes the id column as a literal.
     */
    public static final String TABLE_NAME = "t_recommand_type";

    //记录ID
    public static final String ID = "id";
    //消息ID
    public static final String MESSAGE_ID = "message_id";
    //消息类型
    private static final String MESSAGE_TYPE = "message_type";
    //创建时间
    public static final String CREATED_AT = "created_at";

    public static final String TITLE = "title";

    public static final String IMAGE_URL = "image_url";

    public static final String CONTENT_URL = "content_url";

    public static final String BATCH_ID = "batch_id";

    public static final String ITEM_ID = "item_id";

    public static final String ITEM_TYPE = "item_type";

    /**
     * message_type, message_id and item_type are declared not null, so a message whose Detail has
     * no item type can't be stored; the other columns accept null.
     */
    public static final String CREATE_SQL = "create table " + TABLE_NAME + " (" +
            "id integer primary key autoincrement, " +
            MESSAGE_TYPE + " text not null, " +
            MESSAGE_ID + " text not null, " +
            CREATED_AT + " text, " +
            TITLE + " text, " +
            IMAGE_URL + " text , " +
            CONTENT_URL + " text , " +
            BATCH_ID + " text," +
            ITEM_ID + " text," +
            ITEM_TYPE + " text not null);";

    public long insert(Context context, Message message) {
        // A missing created_at gets the current local time as yyyy-MM-dd HH:mm:ss, a format whose
        // text order matches time order, which the created_at desc sort in readRecommands relies
        // on.
        String time = StringUtil.getDateStrFromDate(new Date(), "yyyy-MM-dd HH:mm:ss");
        if (TextUtils.isEmpty(message.created_at)) {
            message.created_at = time;
        }
        // Every stored recommendation gets message type 5, overwriting the caller's value; like
        // created_at above, this change is made on the caller's own Message object.
        message.message_type = 5;
        ContentValues values = buildRecord(context,message);
        return  DBO.getInstance(context).sqlInsert(TABLE_NAME, null, values);
    }

    /**
     * getDetail must return non-null, since every Detail field is read without a check.
     */
    public ContentValues buildRecord(Context context,Message recommand){
        ContentValues initialValues = new ContentValues();
        initialValues.put(MESSAGE_ID,recommand.message_id);
        initialValues.put(MESSAGE_TYPE,recommand.getMessage_type());
        initialValues.put(CREATED_AT, recommand.getCreated_at());
        Message.Detail detail = recommand.getDetail();
        initialValues.put(TITLE,detail.getTitle());
        initialValues.put(IMAGE_URL, detail.getImage_url());
        initialValues.put(CONTENT_URL,detail.getContent_url());
        initialValues.put(BATCH_ID,detail.getBatch_id());
        initialValues.put(ITEM_ID,detail.getItem_id());
        initialValues.put(ITEM_TYPE,detail.getItem_type());
        return  initialValues;
    }


    /**
     * 根据类型和分页加载数据，每页6条
     * @param context
     * @param item_type
     * @param index
     * @return
     */
    public Group<Message> readRecommands(Context context,String item_type,int index) {
        Group<Message> msgs = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = DBO.getInstance(context).getReadableDatabase();
            // The limit "index,6" means offset then count, so index is a row offset rather than a
            // page number: index 0 gives the six newest rows, index 12 gives rows 13 to 18.
            cursor = db.query(TABLE_NAME, null,"item_type=?",new String[]{item_type},null,null,CREATED_AT + " desc",index+",6");
            // Any exception leaves msgs null, so callers get null rather than an empty group.
            msgs = readFromCursor(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed only after readFromCursor has copied every row into Message
            // objects.
            closeDb(db, cursor);
        }
        return msgs;
    }

    private void closeDb(SQLiteDatabase db, Cursor cursor) {
        if(cursor!=null&&!cursor.isClosed()){
            cursor.close();
        }

    }

    /**
     * 将数据库中的数据放到实体对象
     * @param cursor
     * @return
     */
    public Group<Message> readFromCursor(Cursor cursor){
        // Columns are looked up by name, so the cursor must contain every column read below,
        // including the autoincrement id (TypeFragment deletes by it).
        if (cursor == null) {
            throw new IllegalArgumentException("cursor 不能为空");
        }
        // An empty cursor yields an empty group; each row becomes one Message with its own new
        // Detail.
        Group<Message> xttjs = new Group<Message>();
        while (cursor.moveToNext()) {
            Message xttj = new Message();
            xttj.setId(cursor.getInt(cursor.getColumnIndex(ID)));
            xttj.setMessage_id(cursor.getString(cursor.getColumnIndex(MESSAGE_ID)));
            xttj.setCreated_at(cursor.getString(cursor.getColumnIndex(CREATED_AT)));
            Message.Detail detail = new Message.Detail();

            detail.setTitle(cursor.getString(cursor.getColumnIndex(TITLE)));
            detail.setImage_url(cursor.getString(cursor.getColumnIndex(IMAGE_URL)));
            detail.setContent_url(cursor.getString(cursor.getColumnIndex(CONTENT_URL)));
            detail.setBatch_id(cursor.getString(cursor.getColumnIndex(BATCH_ID)));
            detail.setItem_id(cursor.getString(cursor.getColumnIndex(ITEM_ID)));
            detail.setItem_type(cursor.getString(cursor.getColumnIndex(ITEM_TYPE)));
            xttj.setDetail(detail);
            xttj.setMessage_type(cursor.getInt(cursor.getColumnIndex(MESSAGE_TYPE)));
            xttjs.add(xttj);
        }
        return xttjs;
    }

    /**
     * 删除所有数据
     * @param context
     * @return
     */
    public long deleteAll(Context context){
        return  DBO.getInstance(context).sqlDelete(TABLE_NAME, null, null);
    }

    /**
     * 根据id删除单条数据
     * @param context
     * @param id
     * @return
     */
    public long deleteOneNotice(Context context,String id){
        // The text id is compared with the integer primary key; SQLite's integer affinity on that
        // column converts a numeric string such as "12" so it matches row 12.
        return DBO.getInstance(context).sqlDelete(TABLE_NAME,"id=?",new String[]{id});
    }
}
