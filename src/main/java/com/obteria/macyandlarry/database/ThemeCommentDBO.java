/*
 * Reads and writes ThemeComment rows through the ORMLite query, update, insert and delete builders
 * exposed by DBO, using the application context. Before inserting, saveComment and save fill the
 * commenter and reply-target names from the friend table via updateUserName. Methods report
 * failure by returning null, zero or false after printing the exception.
 */
package com.obteria.macyandlarry.database;

import android.text.TextUtils;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.obteria.macyandlarry.UxinApplication;
import com.obteria.macyandlarry.entity.ThemeComment;

import java.sql.SQLException;
import java.util.List;

/***
 * 名称：作业评论数据操作
 */

public class ThemeCommentDBO {

    private int limitSize = 10;

    public List<ThemeComment> getAllData(String hw_id) {
        List<ThemeComment> list = null;
        try {
            QueryBuilder<?, ?> bueryBuilder = DBO.getInstance(UxinApplication.getContext()).getQueryBuilder(ThemeComment.class);
            // Comments whose true_name is null are left out and the rest come back oldest first by
            // create_at; an error returns null instead of a list.
            bueryBuilder.where().eq("theme_id", hw_id).and().isNotNull("true_name");
            bueryBuilder.orderBy("create_at", true);

            list = DBO.getInstance(UxinApplication.getContext()).queryList(ThemeComment.class, bueryBuilder);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 功能描述:指定消息类型的未读评论数量
     * @return 未读数量
     */
    public long queryNoReadNum(Integer messageType) {
        QueryBuilder<ThemeComment, String> queryBuilder = DBO.getInstance(UxinApplication.getContext()).queryBuilder(ThemeComment.class);
        long countOf =0;
        try {
            Where<ThemeComment, String> where = queryBuilder.where();
            where.eq("is_read", 0).and().eq("message_type", messageType);
            countOf = queryBuilder.countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return countOf;
    }

    /**
     * 功能描述:更新作业评论信息
     * @param themeComment 实体类
     * @return 是否成功
     */
    public boolean modify(final ThemeComment themeComment) {
        boolean reb = false;
        try {
            int num = DBO.getInstance(UxinApplication.getContext()).update(ThemeComment.class, themeComment);
            // Success means at least one row was updated; when no row matches, the result is
            // false.
            if (num > 0) reb = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reb;
    }


    //保存评论内容
    public boolean saveComment(ThemeComment themeComment) {
        boolean reb = false;
        try {
            FriendDao fd=new FriendDao();
            // Names are looked up before the insert, so the stored row carries friend-table names
            // when the friend is known.
            updateUserName(fd, themeComment);
            int num = DBO.getInstance(UxinApplication.getContext()).insert(ThemeComment.class, themeComment);
            if (num > 0) reb = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reb;
    }

    /**
     * 功能描述：根据数据库，更新评论中的联系人名称<br>
     * 参数说明：
     * themeCommentList:需要更新的列表
     * 返回值说明：是否成功
     */
    public boolean updateThemeCommentUserName(List<ThemeComment> themeCommentList) {
        boolean reb = true;
        try{
            FriendDao fd = new FriendDao();
            // Each updateUserName result is ignored, so one comment's failed lookup neither stops
            // the loop nor changes the returned value.
            for (ThemeComment tc : themeCommentList) {
                if (updateUserName(fd, tc)) {

                }
            }
        }catch (Exception e){
            reb=false;
            e.printStackTrace();
        }
        return reb;
    }

    /**
     * 功能描述：根据联系人表更新评论人及被回复人的名称<br>
     * 参数说明：
     * tc:需要更新的内容
     * 返回值说明：是否成功
     */
    public boolean updateUserName(FriendDao fd, ThemeComment tc) {
        // A null lookup result throws on length(), is caught below and makes the method return
        // false, keeping any name already set on tc.
        boolean ret=true;
        try {
            if (!TextUtils.isEmpty(tc.user_id)) {
                String name = fd.findFriendNameById(UxinApplication.getContext(), tc.user_id);
                // A name is replaced only when the lookup returns non-empty text, so comments from
                // users missing in the friend table keep the name they arrived with.
                if (name.length() > 0) {
                    tc.true_name = name;
                }
            }
            if (TextUtils.isEmpty(tc.relation_user_id)) {//没有被回复人，无需更新
                return true;
            }
            String name = fd.findFriendNameById(UxinApplication.getContext(), tc.relation_user_id);
            if (name.length() > 0) {
                tc.reply_true_name = name;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret=false;
        }
        return ret;
    }

    /**
     * 功能描述:作业评论保存
     * @return 是否成功
     */
    public boolean save(List<ThemeComment> list) {
        // Returns true only when every comment was stored.
        boolean reb = true;
        try {
            updateThemeCommentUserName(list);
            int num = DBO.getInstance(UxinApplication.getContext()).insert(ThemeComment.class, list);
            // Success needs the insert count to equal the list size, e.g. 9 of 10 stored gives
            // false; a null list fails on size and also ends in false.
            reb = num == list.size();
        } catch (Exception e) {
            reb = false;
            e.printStackTrace();
        }
        return reb;
    }

    /**
     * 功能描述：根据作业id删除评论<br>
     * 参数说明：
     * theme_id作业id
     * 返回值说明：是否成功
     */
    public boolean deleteByThemeId(String theme_id) {
        boolean reb = false;
        try {
            DeleteBuilder deletebuilder = DBO.getInstance(UxinApplication.getContext()).getDao(ThemeComment.class).deleteBuilder();
            deletebuilder.where().eq("theme_id", theme_id);
            // Returns false both when no comment has this theme id and when the delete fails.
            int num = DBO.getInstance(UxinApplication.getContext()).delete(ThemeComment.class, deletebuilder);
            if (num > 0) reb = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reb;
    }

    /**
     * 功能描述：删除本地评论及其回复<br>
     * 参数说明：
     * comment_id 评论id
     * 返回值说明：是否成功
     */
    public boolean delLocalComment(String comment_id) {
        boolean reb = false;
        try {
            DeleteBuilder deletebuilder = DBO.getInstance(UxinApplication.getContext()).getDao(ThemeComment.class).deleteBuilder();
            // The condition is comment_id = id OR relation_id = id, so comment "c1" is removed
            // with the rows whose relation_id is "c1"; replies to those replies are not matched.
            Where where = deletebuilder.where();
            where.eq("comment_id", comment_id);
            where.or();
            where.eq("relation_id", comment_id);
            int num = DBO.getInstance(UxinApplication.getContext()).delete(ThemeComment.class, deletebuilder);
            if (num > 0) reb = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reb;
    }
}
