/*
 * Caches class-feed topics in the local database and reads them back. Reads filter Topic rows by
 * class id, and optionally by the logged-in user's register name, newest first. They then merge
 * each topic's stored comment and like rows into its in-memory lists, parse its attachment JSON
 * and compute the latest comment or like time. Writes upsert topics before their comments and
 * likes, and point each child's topic field at its parent. checkMax trims a class once it holds
 * more than 50 topics. Every method works through the DBO singleton taken in the constructor,
 * where the logged-in user for the isSelf filters is also read.
 */
package com.obteria.macyandlarry.database;

import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.obteria.macyandlarry.UxinApplication;
import com.obteria.macyandlarry.entity.Topic;
import com.obteria.macyandlarry.entity.TopicAttach;
import com.obteria.macyandlarry.entity.TopicComment;
import com.obteria.macyandlarry.entity.TopicInfo;
import com.obteria.macyandlarry.entity.TopicLike;
import com.obteria.macyandlarry.entity.TopicStatus;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.utils.GsonUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class BjqTopicDao {
    private DBO instance;

    /**
     * Read once in the constructor, so isSelf filters match the user who was logged in when this
     * DAO was created.
     */
    private User user;

    public BjqTopicDao() {
        instance = DBO.getInstance(UxinApplication.getContext());
        user = ProcessUtil.getUser(UxinApplication.getContext());
    }

    /**
     * 获取更多或是最新动态
     *
     * @param isSelf, classId, oldInfo
     * @return info
     */
    public TopicInfo getRecentTopics(boolean isSelf, String classId,
                                     TopicInfo oldInfo) {
        // Starts empty. items and maxUpdateTime are filled only when the query returns rows, and a
        // caught SQL or parse error returns whatever was set so far.
        TopicInfo info = new TopicInfo();
        QueryBuilder<Topic, Integer> qb = instance.queryBuilder(Topic.class);
        try {
            Where<Topic, Integer> where = qb.where();
            where.eq("classid", classId);
            if (isSelf) {
                where.and().eq("username", user.getRegisterName());
            }
            // The offset is the number of topics already shown, so paging continues after them.
            // With 30 old items the next call skips 30 rows and returns rows 31 to 60, newest
            // first. A null oldInfo or items list starts at the top.
            int cur = 0;
            if (oldInfo != null && oldInfo.items != null) {
                cur = oldInfo.items.size();
            }
            List<Topic> list = qb.limit(30).offset(cur)
                    .orderBy("createtime", false).query();

            if (list != null && list.size() > 0) {
                for (Topic topic : list) {
                    // Comments already on the topic are kept and the rows loaded from the comment
                    // table are appended, so replynum counts both.
                    List<TopicComment> commList = topic.getTotalComment();
                    if (commList == null) {
                        commList = new ArrayList<TopicComment>();
                    }
                    commList.addAll(topic.dbComments);
                    topic.setTotalComment(commList);
                    // 回复数量
                    topic.replynum = commList.size();
                    // Likes are merged the same way, and likenum counts the merged list.
                    List<TopicLike> likeList = topic.plList;

                    if (likeList == null) {
                        likeList = new ArrayList<TopicLike>();

                    }

                    likeList.addAll(topic.dbLikes);
                    topic.plList = likeList;
                    // 点赞数量
                    topic.likenum = likeList.size();
                    // The anonymous TypeToken subclass keeps the List<TopicAttach> element type
                    // available at runtime for the JSON parse.
                    TypeToken<List<TopicAttach>> ttat = new TypeToken<List<TopicAttach>>() {
                    };
                    topic.cattList = GsonUtil.fromJson(topic.attachListJson, ttat.getType());

                }
                info.items = list;
                info.maxUpdateTime = queryMaxUpdateTime(info.getIdArray());
            }

        } catch (SQLException e) {
            e.printStackTrace();
        } catch (DataParseError dataParseError) {
            dataParseError.printStackTrace();
        }

        return info;
    }

    /**
     * 获取所有的消息
     *
     * @param isSelf
     * @param classId
     * @return
     */
    public TopicInfo getCurentAllTopics(boolean isSelf, String classId) {
        // Does the same merge as getRecentTopics but with no limit or offset, so every stored
        // topic of the class is loaded; replynum and likenum are not set here.
        TopicInfo info = new TopicInfo();
        QueryBuilder<Topic, Integer> qb = instance.queryBuilder(Topic.class);
        try {
            Where<Topic, Integer> where = qb.where();
            where.eq("classid", classId);
            if (isSelf) {
                where.and().eq("username", user.getRegisterName());
            }
            List<Topic> list = qb.orderBy("createtime", false).query();
            if (list != null && list.size() > 0) {
                for (Topic topic : list) {
                    List<TopicComment> commList = topic.getTotalComment();
                    if (commList == null) {
                        commList = new ArrayList<TopicComment>();
                    }
                    commList.addAll(topic.dbComments);
                    topic.setTotalComment(commList);
                    List<TopicLike> likeList = topic.plList;
                    if (likeList == null) {
                        likeList = new ArrayList<TopicLike>();
                    }
                    likeList.addAll(topic.dbLikes);
                    topic.plList = likeList;
                    TypeToken<List<TopicAttach>> ttat = new TypeToken<List<TopicAttach>>() {
                    };
                    topic.cattList = GsonUtil.fromJson(topic.attachListJson, ttat.getType());
                }
                info.items = list;
                info.maxUpdateTime = queryMaxUpdateTime(info.getIdArray());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (DataParseError dataParseError) {
            dataParseError.printStackTrace();
        }
        return info;
    }

    /**
     * Returns the later createtime of the newest comment and the newest like among the given topic
     * ids. It returns null when neither table has a match or a query fails. Only the createtime
     * column is selected, so the loaded entities carry no other fields.
     */
    private String queryMaxUpdateTime(String[] idArray) {
        // 从local db中找到create_time最新的评论
        QueryBuilder<TopicComment, Integer> queryBuilder = instance
                .queryBuilder(TopicComment.class);
        try {
            queryBuilder.where().in("topic_id", (Object[]) idArray);
            TopicComment lastComment = queryBuilder
                    .selectColumns("createtime")
                    .orderBy("createtime", false)
                    .queryForFirst();
            // 从local db中找到create_time最新的点赞
            QueryBuilder<TopicLike, Integer> like_queryBuilder = instance
                    .queryBuilder(TopicLike.class);
            like_queryBuilder.where().in("topic_id", (Object[]) idArray);
            TopicLike lastSupport = like_queryBuilder
                    .selectColumns("createtime")
                    .orderBy("createtime", false).queryForFirst();
            if (lastComment != null && lastSupport != null) {
                String t1 = lastComment.createtime;
                String t2 = lastSupport.createtime;
                if (t1 != null && t2 != null) {
                    // Times are compared as strings, so whichever of the comment time and the like
                    // time is greater in string order wins. If one is null, the other is returned.
                    return t1.compareTo(t2) > 0 ? t1 : t2;
                } else {
                    return t1 == null ? t2 : t1;
                }
            } else if (lastComment != null) {
                return lastComment.createtime;
            } else if (lastSupport != null) {
                return lastSupport.createtime;
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 添加topic到数据库
     *
     * @param classId
     * @param list
     */
    public void addTopics(String classId, List<Topic> list) {
        // A null or empty list writes nothing.
        if (list == null || list.size() == 0) {
            return;
        }
        // Topics are upserted first, so each parent row exists before the comments and likes that
        // reference it are written.
        instance.insertOrUpdate(Topic.class, list);
        for (Topic topic : list) {
            List<TopicComment> comments = topic.getTotalComment();
            if (comments != null) {
                for (TopicComment comment : comments) {
                    // Setting the back-reference gives each comment its link to the topic, which
                    // the topic_id filters in the reads and in deleteTopic rely on.
                    comment.topic = topic;
                }
            }
            instance.insertOrUpdate(TopicComment.class, comments);
            if (topic.plList != null) {
                for (TopicLike like : topic.plList) {
                    like.topic = topic;
                }
            }
            instance.insertOrUpdate(TopicLike.class,topic.plList);
        }
    }

    /**
     * Returns whether the class was over the limit and trims it before returning when it was, so a
     * true result means a trim was attempted.
     */
    public boolean checkMax(String classId) {
        boolean max;
        max = isMax(classId);
        if (max) {
            deleteAfterPostion(classId, 50);
        }
        return max;
    }

    public void deleteAfterPostion(String classId, int postion) {
        try {
            QueryBuilder<Topic, Integer> qb = instance.queryBuilder(Topic.class);
            qb.where().eq("classid", classId);
            // The subquery selects the createtime values of this class's 50 newest topics.
            qb.selectColumns("createtime").limit(50)
                    .orderBy("createtime", false);

            DeleteBuilder<Topic, Integer> topicInfoIntegerDeleteBuilder = instance
                    .getDao(Topic.class).deleteBuilder();
            // Deletes this class's topics whose createtime is not among those 50, so with 53 rows
            // the 3 oldest go. A topic whose createtime equals a kept one also survives. Only
            // Topic rows are removed by this builder.
            topicInfoIntegerDeleteBuilder.where()
                    .notIn("createtime", qb).and()
                    .eq("classid", classId);
            instance.delete(Topic.class, topicInfoIntegerDeleteBuilder);

        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * 该班的topic是否超过50条，查询出错时按超过处理
     *
     * @param classId
     * @return
     */
    public boolean isMax(String classId) {
        // Defaults to true, so a failed count still reports the class as over the limit. With 50
        // rows it returns false, and with 51 it returns true.
        boolean max = true;
        QueryBuilder<Topic, Integer> qb = instance.queryBuilder(Topic.class);
        try {
            long countof = qb.where().eq("classid", classId).countOf();
            if (countof <= 50) {
                max = false;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return max;
    }

    /**
     * 删除一条topic
     *
     * @param topic
     */
    public int deleteTopic(Topic topic) {
        // Deletes the topic's comments and likes before the topic row itself, all matched on
        // topic.id. Returns the topic delete count from DBO, or -1 on a SQLException.
        int result;
        try {
            DeleteBuilder<TopicComment, Integer> deleteBuilder = instance
                    .getDao(TopicComment.class).deleteBuilder();
            deleteBuilder.where().eq("topic_id", topic.id);

            deleteBuilder.delete();
            DeleteBuilder<TopicLike, Integer> deleteBuilder1 = instance
                    .getDao(TopicLike.class).deleteBuilder();
            deleteBuilder1.where().eq("topic_id", topic.id);
            deleteBuilder1.delete();

            DeleteBuilder<Topic, Integer> deleteBuilder2 = instance.getDao(
                    Topic.class).deleteBuilder();
            deleteBuilder2.where().eq("id", topic.id);
            result = instance.delete(Topic.class, deleteBuilder2);
        } catch (SQLException e) {
            e.printStackTrace();
            result = -1;
        }
        return result;
    }

    /**
     * 删除评论
     */
    public int deleteComment(TopicComment comment) {
        return instance.delete(TopicComment.class, comment);
    }

    /**
     * 删除这个班的所有topic
     *
     * @param classId
     */
    public void deleteAll(String classId) {
        DeleteBuilder<Topic, Integer> deleteBuilder = instance.getDao(Topic.class)
                .deleteBuilder();
        try {
            deleteBuilder.where().eq("classid", classId);
            instance.delete(Topic.class, deleteBuilder);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加TopicStatus
     */
    public void addTopicStatus(List<TopicStatus> list) {
        // Each status carries comment and like lists for a topic id. These are linked to the
        // stored Topic and upserted. A status whose topic is not cached is skipped, and its
        // comments and likes are dropped.
        if (list == null || list.size() == 0) {
            return;
        }
        for (TopicStatus topic : list) {
            Topic tp = queryTopic(topic.id);
            if (tp == null) {
                //如果Topic为空 则不再处理该topic 用处回复和点赞
                continue;
            }
            for (TopicComment comment : topic.commList) {
                comment.topic = tp;
            }
            instance.insertOrUpdate(TopicComment.class, topic.commList);

            for (TopicLike like : topic.plList) {
                like.topic = tp;
            }
            instance.insertOrUpdate(TopicLike.class, topic.plList);
        }
    }

    /**
     * Catching Exception also covers an empty result, because get(0) on an empty list throws. The
     * method then returns null, which addTopicStatus treats as not cached.
     */
    private Topic queryTopic(String topic_id) {
        Topic topic;
        QueryBuilder<Topic, Integer> qb = instance.queryBuilder(Topic.class);
        try {
            qb.where().eq("id", topic_id);
            topic = qb.limit(1).query().get(0);
        } catch (Exception e) {
            e.printStackTrace();
            topic = null;
        }
        return topic;
    }

    /**
     * 添加TopicComment
     */
    public int addTopicComment(TopicComment topicComment) {
        return instance.insert(TopicComment.class, topicComment);
    }

    /**
     * 添加TopicLike
     **/
    public int addTopicLike(TopicLike topicLike) {
        return instance.insert(TopicLike.class, topicLike);
    }

    /**
     * 获取班级动态的最新时间
     */

    public String queryNewestTime(String classId) {
        // Reads the first page of up to 30 topics across all users and returns bDate from
        // computeMemoryTime(true). Returns null when the class has no cached topics.
        TopicInfo info = getRecentDynamicInfo(classId);
        if (info != null && info.hasContent()) {
            return info.computeMemoryTime(true).bDate;
        }
        return null;
    }

    /***
     * 从DB获取最近的动态
     *
     * @param classId
     * @return
     */
    public TopicInfo getRecentDynamicInfo(String classId) {
        // Loads the first page with no user filter and no previous page.
        return getRecentTopics(false, classId, null);
    }

    /**
     * 获取最新的一条动态
     *
     * @param classId
     * @return
     */
    public Topic queryNewestDynamic(String classId) {
        TopicInfo info = getRecentDynamicInfo(classId);
        if (info != null && info.hasContent()) {
            // The first item is the newest, because the query orders by createtime descending.
            return info.items.get(0);
        }
        return null;
    }
}
