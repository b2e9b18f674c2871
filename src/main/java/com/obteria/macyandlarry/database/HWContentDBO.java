/*
 * Reads and writes homework records (HWContent) through the shared DBO singleton, using ORMLite
 * query, update and delete builders. Rows are found by message_id and carry 0/1 integer flags for
 * read, corrected, submitted and all-posted state. A row whose statu equals SendState.DRAFT is a
 * draft, and paged listing leaves drafts out. Saving a single homework or a draft first deletes
 * every existing draft row of any message type. Status updaters load the row by message_id, change
 * fields in memory and write the whole object back, while bulk read-flag changes go through update
 * builders; most methods print caught exceptions and return null, zero or false.
 */
package com.obteria.macyandlarry.database;

import android.text.TextUtils;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.StatementBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.obteria.macyandlarry.UxinApplication;
import com.obteria.macyandlarry.config.SendState;
import com.obteria.macyandlarry.entity.HWContent;
import com.obteria.macyandlarry.entity.HWContentStatus;
import com.obteria.macyandlarry.util.Init;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.valrivel.common.utils.GsonUtil;
import com.valrivel.common.utils.StringUtil;

import java.sql.SQLException;
import java.util.List;

public class HWContentDBO {
    /**
     * Page size for getPageData, so each call returns at most 10 rows.
     */
    private int limitSize = 10;

    /**
     * Returns one page of non-draft rows of the given type starting at offset, e.g. offset 20
     * gives rows 21 to 30. Teachers see uncorrected rows (is_correct 0) before corrected ones and
     * everyone else sees unsubmitted rows first, newest first inside each group.
     */
    public List<HWContent> getPageData(int offset, int message_type) {
        List<HWContent> list = null;
        try {
            QueryBuilder<?, ?> bueryBuilder = DBO.getInstance(UxinApplication.getContext()).getQueryBuilder(HWContent.class);
            Where<?, ?> where = bueryBuilder.where();
            where.eq("message_type", message_type);
            where.and().ne("statu", SendState.DRAFT);
            if (ProcessUtil.getUser(UxinApplication.getContext()).getType().equals(Init.getInstance().getRoleTeacher())) {
                bueryBuilder.orderBy("is_correct", true).orderBy("create_at", false);
            } else {
                bueryBuilder.orderBy("is_submit", true).orderBy("create_at", false);
            }

            bueryBuilder.offset(offset);
            bueryBuilder.limit(limitSize);
            list = DBO.getInstance(UxinApplication.getContext()).queryList(HWContent.class, bueryBuilder);
            // An empty page becomes null, which is also what an error returns, so callers must
            // null-check rather than test for emptiness.
            if (list.size() == 0) {
                list = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Counts rows of this type with is_read 0; an SQL error leaves the count at 0.
     */
    public long queryNoReadNum(Integer messageType) {
        long countOf = 0;
        QueryBuilder<HWContent, String> queryBuilder = DBO.getInstance(UxinApplication.getContext()).queryBuilder(HWContent.class);
        try {
            Where<HWContent, String> where = queryBuilder.where();
            where.eq("is_read", 0).and().eq("message_type", messageType);
            countOf = queryBuilder.countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return countOf;
    }

    /**
     * 根据message_id来查询
     */
    public HWContent findHWContentByMsgId(String msg_id) {
        HWContent hwc = null;
        try {
            QueryBuilder<?, ?> bueryBuilder = DBO.getInstance(UxinApplication.getContext()).getQueryBuilder(HWContent.class);
            bueryBuilder.where().eq("message_id", msg_id);
            // Returns null when the query throws; the status updaters below treat null as nothing
            // to update and return false.
            hwc = (HWContent) DBO.getInstance(UxinApplication.getContext()).queryObject(HWContent.class, bueryBuilder);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hwc;
    }

    /**
     * 与会话对应作业的批阅状态、阅读状态更新为已批阅、未读,and并且与对应会话的作业的所有作业已经批阅。就把作业本s所有作业已经批阅置为1
     */
    public boolean updateCorrectAndReadStatu(String msg_id) {
        boolean reb = false;
        try {
            HWContent hwc = findHWContentByMsgId(msg_id);
            if (hwc != null) {
                Integer is_all_post = hwc.is_all_post;
                // is_all_correct is set only once every student has posted and the marked count
                // from MessageThemeDBO equals total_num, e.g. total 30 and 30 marked sets it,
                // while 29 marked leaves it unchanged; it is never cleared here.
                if (is_all_post != null && is_all_post == 1) {
                    long markNum = new MessageThemeDBO().queryMarkNum(hwc.message_id);
                    Integer total_num = hwc.getTotal_num();
                    if (total_num != null && total_num == markNum) {
                        hwc.is_all_correct = 1;
                    }
                }
                hwc.is_correct = 1;
                // Resetting is_read to 0 makes the corrected homework count again in
                // queryNoReadNum.
                hwc.is_read = 0;
                // The whole object is written back, and true is returned whenever the row was
                // found and the update did not throw, whatever row count it reports.
                DBO.getInstance(UxinApplication.getContext()).update(HWContent.class, hwc);
                reb = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reb;
    }

    /**
     * 只将与会话对应作业的批阅s状态更新为已批阅
     */
    public boolean updateCorrectStatu(String msg_id) {
        boolean reb = false;
        try {
            HWContent hwc = findHWContentByMsgId(msg_id);
            if (hwc != null) {
                Integer is_all_post = hwc.is_all_post;
                // Same all-corrected rule as updateCorrectAndReadStatu, but the read flag is left
                // as it is.
                if (is_all_post != null && is_all_post == 1) {
                    long markNum = new MessageThemeDBO().queryMarkNum(hwc.message_id);
                    Integer total_num = hwc.getTotal_num();
                    if (total_num != null && total_num == markNum) {
                        hwc.is_all_correct = 1;
                    }
                }
                hwc.is_correct = 1;
                DBO.getInstance(UxinApplication.getContext()).update(HWContent.class, hwc);
                reb = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reb;
    }

    /**
     * 对应作业的提交状态更新为已提交
     */
    public boolean updateHwSubmitStatu(String msg_id) {
        boolean reb = false;
        try {
            HWContent hwc = findHWContentByMsgId(msg_id);
            if (hwc != null) {
                // With is_submit 1 the row sorts after unsubmitted ones in the non-teacher
                // ordering of getPageData.
                hwc.is_submit = 1;
                DBO.getInstance(UxinApplication.getContext()).update(HWContent.class, hwc);
                reb = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reb;
    }

    /**
     * Marks every row of this message type as read, whatever its current state.
     */
    public void updateAllReadStatu(int message_type) {
        RuntimeExceptionDao dao = DBO.getInstance(UxinApplication.getContext()).getDao(HWContent.class);
        UpdateBuilder updateBuilder = dao.updateBuilder();
        try {
            StatementBuilder statementBuilder = updateBuilder.updateColumnValue("is_read", 1);
            Where where = statementBuilder.where();
            where.eq("message_type", message_type);
            // updateColumnValue returns the same update builder, so this where clause belongs to
            // the update being run.
            updateBuilder.setWhere(where);
            DBO.getInstance(UxinApplication.getContext()).update(HWContent.class, updateBuilder);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets is_read to readStatu on every row whose message_id is in hwIdArray.
     */
    public void updateHWReadStatu(String[] hwIdArray, int readStatu) {
        RuntimeExceptionDao dao = DBO.getInstance(UxinApplication.getContext()).getDao(HWContent.class);
        UpdateBuilder updateBuilder = dao.updateBuilder();
        try {
            StatementBuilder statementBuilder = updateBuilder.updateColumnValue("is_read", readStatu);
            Where where = statementBuilder.where();
            where.in("message_id", (Object[])hwIdArray);
            updateBuilder.setWhere(where);
            DBO.getInstance(UxinApplication.getContext()).update(HWContent.class, updateBuilder);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the update reports at least one affected row.
     */
    public boolean modify(HWContent hwContent) {
        boolean reb = false;
        try {
            int num = DBO.getInstance(UxinApplication.getContext()).update(HWContent.class, hwContent);
            if (num > 0) {
                reb = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reb;
    }

    public boolean save(HWContent hwContent) {
        boolean reb = false;
        try {
            // Any pending draft is removed first, so publishing a homework discards the saved
            // draft.
            delDraft();
            // The attachment and recipient lists are stored as JSON strings; the batch save and
            // draft saves below skip this step.
            hwContent.attach_json = GsonUtil.toJson(hwContent.getAttach_list());
            hwContent.send_info_json = GsonUtil.toJson(hwContent.getSelect_info());
            int num = DBO.getInstance(UxinApplication.getContext()).insert(HWContent.class, hwContent);
            if (num > 0) {
                reb = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reb;
    }

    /**
     * Batch insert that neither deletes drafts nor fills the JSON fields; true when at least one
     * row is inserted.
     */
    public boolean save(List<HWContent> list) {
        boolean reb = false;
        try {
            int num = DBO.getInstance(UxinApplication.getContext()).insert(HWContent.class, list);
            if (num > 0) {
                reb = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reb;
    }


    public boolean saveDraft(HWContent hwContent) {
        boolean reb = false;
        try {
            // The object is marked as a draft before the old drafts are deleted, and only then
            // inserted, so the new draft is the only one left.
            hwContent.statu = SendState.DRAFT;
            delDraft();
            int num = DBO.getInstance(UxinApplication.getContext()).insert(HWContent.class, hwContent);
            if (num > 0) {
                reb = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reb;
    }

    public boolean saveDraft(HWContent hwContent, int messageType) {
        boolean reb = false;
        try {
            // Also stamps messageType so getDraft(messageType) can find it, though drafts of every
            // type are deleted first.
            delDraft();
            hwContent.message_type = messageType;
            hwContent.statu = SendState.DRAFT;
            int num = DBO.getInstance(UxinApplication.getContext()).insert(HWContent.class, hwContent);
            if (num > 0) {
                reb = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reb;
    }

    /**
     * Returns a draft regardless of message type.
     */
    public HWContent getDraft() {
        HWContent hwc = null;
        try {
            QueryBuilder<?, ?> bueryBuilder = DBO.getInstance(UxinApplication.getContext()).getQueryBuilder(HWContent.class);
            bueryBuilder.where().eq("statu", SendState.DRAFT);
            hwc = (HWContent) DBO.getInstance(UxinApplication.getContext()).queryObject(HWContent.class, bueryBuilder);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hwc;
    }

    public HWContent getDraft(int messageType) {
        HWContent hwc = null;
        try {
            QueryBuilder<?, ?> bueryBuilder = DBO.getInstance(UxinApplication.getContext()).getQueryBuilder(HWContent.class);
            // where() starts a new clause on each call, so both conditions go into one
            bueryBuilder.where().eq("message_type", messageType).and().eq("statu", SendState.DRAFT);
            hwc = (HWContent) DBO.getInstance(UxinApplication.getContext()).queryObject(HWContent.class,bueryBuilder);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hwc;
    }

    /**
     * Deletes every draft row of every message type; true when at least one row was removed.
     */
    public boolean delDraft() {
        boolean reb = false;
        try {
            DeleteBuilder deletebuilder = DBO.getInstance(UxinApplication.getContext()).getDao(HWContent.class).deleteBuilder();
            deletebuilder.where().eq("statu", SendState.DRAFT);
            int num = DBO.getInstance(UxinApplication.getContext()).delete(HWContent.class, deletebuilder);
            if (num > 0) {
                reb = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reb;
    }

    /**
     * Merges server-side submission statistics into local rows, skipping entries with an empty
     * message_id or no matching local row.
     */
    public boolean saveStatus(List<HWContentStatus.HwMsgsEntity> hwContentStatus) {
        boolean reb = true;
        try {
            for (HWContentStatus.HwMsgsEntity hwM : hwContentStatus) {
                if (!TextUtils.isEmpty(hwM.message_id)) {
                    HWContent hwcontent = findHWContentByMsgId(hwM.message_id);
                    if (hwcontent != null) {
                        int submitNum = hwM.getSubmitNum();
                        int totalNum = hwcontent.getTotal_num();
                        // is_all_post is set once submissions reach a positive total, e.g. total
                        // 30 and 30 submitted sets it, while a total of 0 never does; it is never
                        // reset to 0.
                        if (totalNum>0&&totalNum <=submitNum) {
                            hwcontent.is_all_post = 1;
                        }
                        hwcontent.submit_num = submitNum;
                        hwcontent.cost_time = StringUtil.parseInt(hwM.avg_time);

                        // The result turns false if any single update affects no row, but the loop
                        // still updates the remaining entries.
                        reb &= modify(hwcontent);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            // An exception stops the loop, so later entries are left unmerged and false is
            // returned.
            reb = false;
        }
        return reb;
    }

    /**
     * Single-row form of updateHWReadStatu, setting is_read on the row with this message_id.
     */
    public void updateReadStatu(String thw_id, int readStatu) {
        RuntimeExceptionDao dao = DBO.getInstance(UxinApplication.getContext()).getDao(HWContent.class);
        UpdateBuilder updateBuilder = dao.updateBuilder();
        try {
            StatementBuilder statementBuilder = updateBuilder.updateColumnValue("is_read", readStatu);
            Where where = statementBuilder.where();
            where.eq("message_id",thw_id);
            updateBuilder.setWhere(where);
            DBO.getInstance(UxinApplication.getContext()).update(HWContent.class, updateBuilder);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
