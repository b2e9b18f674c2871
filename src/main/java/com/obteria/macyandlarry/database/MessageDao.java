/*
 * Reads and writes the message table. The conversation list comes from raw SQL that groups rows by
 * a thread key and keeps each group's newest id; chatThreadWhere builds the matching thread
 * condition for paging, marking read and deleting a chat. Inserts skip rows already stored with
 * the same message_id and group. Every method catches its own exceptions and returns an empty
 * list, zero or false, and a null context falls back to the application's.
 */
package com.obteria.macyandlarry.database;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.obteria.macyandlarry.UxinApplication;
import com.obteria.macyandlarry.config.MessageType;
import com.obteria.macyandlarry.entity.Message;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 名称：消息表(message)数据操作
 * <p/>
 * 会话的划分：聊天消息(类型1-4)有group_id的按群组，否则按对方(收到的取sender_id，发出的取receiver_id)；
 * 其他类型(提醒、平安通、推荐……)每种类型一个会话。写操作都经过DBO，以便通知会话列表的Loader刷新。
 */
public class MessageDao {

    /**
     * 必修课消息类型
     */
    public static final int TYPE_BIXIUKE = MessageType.BI_XIU_KE;

    /**
     * 聊天消息类型：文字、图片、语音、日常表现
     */
    private static final Object[] CHAT_TYPES = {1, 2, 3, 4};

    /**
     * 会话键：群聊"g"+群id，单聊"u"+对方id，其他类型"t"+类型
     */
    private static final String THREAD_KEY = "CASE WHEN " + Message.MESSAGE_TYPE + " BETWEEN 1 AND 4 THEN "
            + "(CASE WHEN " + Message.GROUP_ID + " IS NOT NULL AND " + Message.GROUP_ID + " <> '' THEN 'g' || " + Message.GROUP_ID
            + " WHEN " + Message.IS_COME + " = 1 THEN 'u' || " + Message.SENDER_ID
            + " ELSE 'u' || " + Message.RECEIVER_ID + " END)"
            + " ELSE 't' || " + Message.MESSAGE_TYPE + " END";

    /**
     * 每个会话的最后一条(created_at最大)的id。SQLite在只有一个max()时，裸列取自最大值所在行。
     * 提醒、作业、平安通、消息提醒的行只由收到的消息组成；发出的(及草稿)在发送记录里。
     */
    private static final String RECENT_IDS_SQL = "SELECT " + Message.ID + ", MAX(" + Message.CREATED_AT + ") FROM message"
            + " WHERE " + Message.MESSAGE_TYPE + " NOT IN (6, 7, 12, 13) OR " + Message.IS_COME + " IS NOT 0 GROUP BY " + THREAD_KEY;

    /**
     * Most public methods pass null here, so they reach the database through the application
     * context.
     */
    private DBO dbo(Context context) {
        return DBO.getInstance(context != null ? context : UxinApplication.getContext());
    }

    @SuppressWarnings("unchecked")
    private RuntimeExceptionDao<Message, Integer> dao(Context context) {
        return dbo(context).getDao(Message.class);
    }

    /**
     * 会话列表：每个会话的最新一条消息，按时间倒序。出错时返回空列表。
     */
    public List<Message> queryAllRecentMsgs() {
        List<Message> list = null;
        try {
            RuntimeExceptionDao<Message, Integer> dao = dao(null);
            List<Integer> ids = new ArrayList<Integer>();
            // Each row is [id, max created_at] and only the id is used. Example: id 5 received
            // from u7 at 10:00 and id 9 sent to u7 at 10:05 share the key u7, so only id 9 is
            // kept. Rows of types 6, 7, 12 and 13 with is_come 0 are left out, while a null
            // is_come still counts.
            GenericRawResults<String[]> rows = dao.queryRaw(RECENT_IDS_SQL);
            try {
                for (String[] row : rows) {
                    if (row[0] != null) {
                        ids.add(Integer.valueOf(row[0]));
                    }
                }
            } finally {
                // Closing in finally releases the cursor even when an id fails to parse.
                rows.close();
            }
            // With no conversations the second query is skipped and an empty list is returned.
            if (ids.size() > 0) {
                QueryBuilder<Message, Integer> builder = dao.queryBuilder();
                builder.where().in(Message.ID, ids);
                // id breaks ties between equal timestamps so the order stays stable.
                builder.orderBy(Message.CREATED_AT, false).orderBy(Message.ID, false);
                list = dbo(null).queryList(Message.class, builder);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list != null ? list : new ArrayList<Message>();
    }

    /**
     * 未读的收到消息数(必修课、通知另计)
     */
    public long queryNoReadNumMessages() {
        long count = 0;
        try {
            QueryBuilder<Message, Integer> builder = dao(null).queryBuilder();
            // is_come 1 keeps sent rows out of the count.
            builder.where().eq(Message.IS_READ, 0).and().eq(Message.IS_COME, 1)
                    .and().notIn(Message.MESSAGE_TYPE, TYPE_BIXIUKE, 10);
            count = builder.countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * 未读的必修课消息数
     */
    public long queryNoReadNumBiXiuKe() {
        long count = 0;
        try {
            QueryBuilder<Message, Integer> builder = dao(null).queryBuilder();
            // Unlike queryNoReadNumMessages, is_come is not checked here, so unread sent rows of
            // this type also count.
            builder.where().eq(Message.IS_READ, 0).and().eq(Message.MESSAGE_TYPE, TYPE_BIXIUKE);
            count = builder.countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * 批量保存。已存在(同message_id、同群)的消息跳过。
     *
     * @return 出错时false，其余(包括全部已存在)为true
     */
    public boolean insert(List<Message> messages) {
        // Stops at the first failure: messages before it stay saved, later ones are not tried, and
        // false is returned.
        boolean reb = true;
        try {
            if (messages != null) {
                for (Message msg : messages) {
                    if (!exists(null, msg)) {
                        dbo(null).insert(Message.class, msg);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reb = false;
        }
        return reb;
    }

    /**
     * 保存一条消息，已存在则跳过
     */
    public void insertMsg(Context context, Message msg) {
        try {
            if (!exists(context, msg)) {
                dbo(context).insert(Message.class, msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A row matches on message_id and, for a group message, the same group_id; for a message
     * without a group, the stored row must also have a null or empty group. Example: m1 in group
     * g1 and m1 with no group are stored as two rows.
     */
    private boolean exists(Context context, Message msg) throws SQLException {
        QueryBuilder<Message, Integer> builder = dao(context).queryBuilder();
        Where<Message, Integer> where = builder.where();
        if (TextUtils.isEmpty(msg.group_id)) {
            where.and(where.eq(Message.MESSAGE_ID, new SelectArg(msg.message_id)),
                    where.or(where.isNull(Message.GROUP_ID), where.eq(Message.GROUP_ID, "")));
        } else {
            where.eq(Message.MESSAGE_ID, new SelectArg(msg.message_id))
                    .and().eq(Message.GROUP_ID, new SelectArg(msg.group_id));
        }
        return builder.countOf() > 0;
    }

    /**
     * 某类型的消息，按时间倒序分页
     */
    public List<Message> readByMessageType(int type, int offset, int limit) {
        return readPage(null, type, null, offset, limit);
    }

    /**
     * 收到的某类通知(提醒、平安通、消息提醒)，按时间倒序分页
     */
    public List<Message> readNotices(Integer type, Integer offset, Integer limit) {
        // The Integer arguments are unboxed to int when readPage is called, so a null throws
        // NullPointerException outside readPage's catch.
        return readPage(null, type, 1, offset, limit);
    }

    /**
     * 自己发出的某类消息(含草稿)，按时间倒序分页。注意参数顺序：类型、每页条数、起始位置。
     */
    public List<Message> querySendLog(Context context, Integer type, Integer limit, Integer offset) {
        // isCome 0 keeps only sent rows; limit and offset are swapped back into readPage's order
        // here.
        return readPage(context, type, 0, offset, limit);
    }

    /**
     * 必修课消息，按时间倒序分页
     */
    public List<Message> readBxkMsgList(int offset, int limit) {
        return readPage(null, TYPE_BIXIUKE, null, offset, limit);
    }

    /**
     * @param isCome null不限；1收到的；0发出的
     */
    private List<Message> readPage(Context context, int type, Integer isCome, int offset, int limit) {
        List<Message> list = null;
        try {
            QueryBuilder<Message, Integer> builder = dao(context).queryBuilder();
            Where<Message, Integer> where = builder.where();
            where.eq(Message.MESSAGE_TYPE, type);
            if (isCome != null) {
                where.and().eq(Message.IS_COME, isCome);
            }
            // Newest first, with id breaking timestamp ties so consecutive pages neither overlap
            // nor skip rows. Example: offset 20 and limit 20 give the 21st to 40th newest.
            builder.orderBy(Message.CREATED_AT, false).orderBy(Message.ID, false);
            builder.offset(Long.valueOf(offset)).limit(Long.valueOf(limit));
            list = dbo(context).queryList(Message.class, builder);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list != null ? list : new ArrayList<Message>();
    }

    /**
     * 聊天会话(类型1-4)的条件：groupId 不为空时是该群的消息，否则是和 partyId 的单聊
     * (收到的按发送人、发出的按接收人)
     */
    private void chatThreadWhere(Where<Message, Integer> where, String groupId, String partyId) throws SQLException {
        // Group chat: types 1-4 with that group id. One-to-one: types 1-4 with no group, and
        // either received from partyId or with is_come other than 1 and sent to partyId; in SQL a
        // null is_come matches neither branch.
        if (!TextUtils.isEmpty(groupId)) {
            where.and(where.in(Message.MESSAGE_TYPE, CHAT_TYPES),
                    where.eq(Message.GROUP_ID, new SelectArg(groupId)));
        } else {
            where.and(where.in(Message.MESSAGE_TYPE, CHAT_TYPES),
                    where.or(where.isNull(Message.GROUP_ID), where.eq(Message.GROUP_ID, "")),
                    where.or(
                            where.and(where.eq(Message.IS_COME, 1), where.eq(Message.SENDER_ID, new SelectArg(partyId))),
                            where.and(where.ne(Message.IS_COME, 1), where.eq(Message.RECEIVER_ID, new SelectArg(partyId)))));
        }
    }

    /**
     * 一个聊天会话的消息，按时间倒序分页(最新的在前)
     *
     * @param groupId 群聊的群id，单聊为空
     * @param partyId 单聊的对方id
     */
    public List<Message> queryChatMsgs(Context context, String groupId, String partyId, int offset, int limit) {
        List<Message> list = null;
        try {
            QueryBuilder<Message, Integer> builder = dao(context).queryBuilder();
            chatThreadWhere(builder.where(), groupId, partyId);
            builder.orderBy(Message.CREATED_AT, false).orderBy(Message.ID, false);
            builder.offset(Long.valueOf(offset)).limit(Long.valueOf(limit));
            list = dbo(context).queryList(Message.class, builder);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list != null ? list : new ArrayList<Message>();
    }

    /**
     * 聊天会话中收到的消息全部设为已读
     */
    public void updateChatRead(Context context, String groupId, String partyId) {
        try {
            UpdateBuilder<Message, Integer> builder = dao(context).updateBuilder();
            builder.updateColumnValue(Message.IS_READ, 1);
            Where<Message, Integer> where = builder.where();
            // The thread condition is combined with is_come 1 and is_read not 1, so only received
            // unread rows are written.
            chatThreadWhere(where, groupId, partyId);
            where.and().eq(Message.IS_COME, 1).and().ne(Message.IS_READ, 1);
            dbo(context).update(Message.class, builder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 按 id 更新一条已保存的消息(发送状态、服务器给的消息id、附件地址等)
     */
    public void updateMsg(Context context, Message msg) {
        try {
            // A message that was never saved has no id, so nothing is written.
            if (msg.id != null) {
                dbo(context).update(Message.class, msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 按 id 删除一条已保存的消息
     *
     * @return 删除的条数
     */
    public int deleteMsg(Context context, Message msg) {
        int num = 0;
        try {
            if (msg.id != null) {
                num = dbo(context).delete(Message.class, msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return num;
    }

    /**
     * 删除该消息所在会话的全部消息
     *
     * @return 删除的条数
     */
    public int deleteThreadMsg(Message msg) {
        int num = 0;
        try {
            DeleteBuilder<Message, Integer> builder = dao(null).deleteBuilder();
            Where<Message, Integer> where = builder.where();
            // The scope comes from the message: types 6, 7, 12 and 13 delete only rows whose
            // is_come is not 0 or is null, the same rows the conversation list uses; other
            // non-chat types, including a null type read as 0, delete every row of that type; chat
            // types delete the thread from chatThreadWhere.
            int type = msg.message_type == null ? 0 : msg.message_type;
            if (type == 6 || type == 7 || type == 12 || type == 13) {
                where.and(where.eq(Message.MESSAGE_TYPE, type),
                        where.or(where.ne(Message.IS_COME, 0), where.isNull(Message.IS_COME)));
            } else if (type < 1 || type > 4) {
                where.eq(Message.MESSAGE_TYPE, type);
            } else {
                // Example: a message received from u7 and a message sent to u7 both resolve to u7
                // and delete the same thread.
                boolean come = msg.is_come != null && msg.is_come == 1;
                String party = come ? msg.sender_id : msg.receiver_id;
                chatThreadWhere(where, msg.group_id, party);
            }
            num = dbo(null).delete(Message.class, builder);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return num;
    }

    /**
     * 按消息id删除
     *
     * @return 删除的条数
     */
    public int deleteMsgById(Context context, String messageId) {
        int num = 0;
        try {
            DeleteBuilder<Message, Integer> builder = dao(context).deleteBuilder();
            // Matches message_id in every group and type, so the same id stored for several groups
            // is deleted in all of them.
            builder.where().eq(Message.MESSAGE_ID, new SelectArg(messageId));
            num = dbo(context).delete(Message.class, builder);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return num;
    }

    /**
     * 按消息id删除，删除了至少一条时返回true
     */
    public boolean deleteByMessageId(Context context, String messageId) {
        return deleteMsgById(context, messageId) > 0;
    }

    /**
     * 删除某群组的全部消息
     */
    public void deleteChatGroupMsg(Context context, String groupId) {
        try {
            DeleteBuilder<Message, Integer> builder = dao(context).deleteBuilder();
            builder.where().eq(Message.GROUP_ID, new SelectArg(groupId));
            dbo(context).delete(Message.class, builder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除某发送人的某条消息(通知、作业)
     */
    public void deleteAllHomeWork(Context context, String messageId, String senderId) {
        try {
            DeleteBuilder<Message, Integer> builder = dao(context).deleteBuilder();
            Where<Message, Integer> where = builder.where();
            where.eq(Message.MESSAGE_ID, new SelectArg(messageId)).and();
            // A null senderId needs IS NULL because SQL equality never matches null.
            if (senderId == null) {
                where.isNull(Message.SENDER_ID);
            } else {
                where.eq(Message.SENDER_ID, new SelectArg(senderId));
            }
            dbo(context).delete(Message.class, builder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 某类型的消息全部设为已读
     */
    public void updateReadByMessageType(Context context, int type) {
        markTypeRead(context, type);
    }

    /**
     * 某类通知全部设为已读
     */
    public void updateAllNoticesRead(int type) {
        markTypeRead(null, type);
    }

    /**
     * 必修课消息全部设为已读
     */
    public void updateAllBiXiuKeRead() {
        markTypeRead(null, TYPE_BIXIUKE);
    }

    private void markTypeRead(Context context, int type) {
        try {
            UpdateBuilder<Message, Integer> builder = dao(context).updateBuilder();
            builder.updateColumnValue(Message.IS_READ, 1);
            // Rows already marked read are left out so only rows that change are written.
            builder.where().eq(Message.MESSAGE_TYPE, type).and().ne(Message.IS_READ, 1);
            dbo(context).update(Message.class, builder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 阅读统计已提交(或已全部阅读)：is_read_static设为1
     */
    public void updateReadStatic(Context context, String messageId) {
        try {
            UpdateBuilder<Message, Integer> builder = dao(context).updateBuilder();
            builder.updateColumnValue(Message.IS_READ_STATIC, 1);
            // Sets the flag on every row with that message_id, whatever its group.
            builder.where().eq(Message.MESSAGE_ID, new SelectArg(messageId));
            dbo(context).update(Message.class, builder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
