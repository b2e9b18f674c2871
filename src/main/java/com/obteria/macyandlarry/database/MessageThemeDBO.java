/*
 * Reads and writes MessageTheme rows (posts under a homework or class notice, plus drafts and
 * read, marking, excellent, flower and leave flags) through the DBO singleton taken from the
 * application context. Query methods build ORMLite where clauses, page results ten rows at a time,
 * and attach comment and like lists from ThemeCommentDBO and ThemeLikeDBO. Many write methods load
 * a row with findById, change one field and save it through modify. Most methods catch their
 * exceptions, print them, and return a default such as an empty list, null, 0 or false instead of
 * throwing.
 */
package com.obteria.macyandlarry.database;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.StatementBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.obteria.macyandlarry.UxinApplication;
import com.obteria.macyandlarry.config.MessageThemeStatuType;
import com.obteria.macyandlarry.config.SendState;
import com.obteria.macyandlarry.entity.HWContent;
import com.obteria.macyandlarry.entity.HWContentStatus;
import com.obteria.macyandlarry.entity.LeaveStatus;
import com.obteria.macyandlarry.entity.MessageTheme;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.util.BeanUtils;
import com.obteria.macyandlarry.util.ProcessUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MessageThemeDBO {

    /**
     * Page size for getCirclePageData and getPageData; callers pass offset as a row count, so with
     * 10 per page the third page starts at offset 20.
     */
    private int limitSize = 10;

	/**
	 * 获取圈子分页数据
	 * 1、老师查看圈子
	 * ①、筛选条件:message_id == 作业或班级通知的id，且非草稿
     * ②、排序:is_marking升序，create_at降序
	 * 2、家长查看圈子
	 * ①、筛选条件:非草稿，且为本人的作业(sender_id == 自己id) 或者 优秀作业(is_excellent == 1)
	 * ②、排序:本人作业置顶，其余按时间(create_at)降序
	 * 只返回发送者在好友中能找到名字的数据
	 *
	 * @param hw_id 作业或者班级通知id
	 * @param offset
	 * @return
	 */
	public List<MessageTheme> getCirclePageData(String hw_id, int offset) {
		List<MessageTheme> reList = new ArrayList<MessageTheme>();
		try {
			Context context = UxinApplication.getContext();
			QueryBuilder<MessageTheme, String> bueryBuilder = DBO.getInstance(context).getQueryBuilder(
					MessageTheme.class);
			Where<MessageTheme, String> where = bueryBuilder.where();
			User user = ProcessUtil.getUser(context);

			// Teachers see every non-draft post under hw_id, unmarked ones first (is_marking
			// ascending), and newest first within each group.
			if (user.isTeacher()) {//老师查看圈子
				where.eq("message_id", hw_id);
				where.and();
				where.ne("statu", SendState.DRAFT);
				bueryBuilder.orderBy("is_marking", true).orderBy("create_at", false);
			} else {//家长查看圈子
				where.or(
                        where.eq("message_id", hw_id).and().ne("statu", SendState.DRAFT).and().eq("is_excellent", 1),
						where.eq("message_id", hw_id).and().ne("statu", SendState.DRAFT).and().eq("sender_id", user.getUserId()));
				bueryBuilder.orderBy("create_at", false);
			}
			// Offset and limit are applied in SQL, before the own post is moved to the top, so it
			// is moved only if it falls inside this page.
			bueryBuilder.offset(offset);
			bueryBuilder.limit(limitSize);

			DBO dbo = DBO.getInstance(UxinApplication.getContext());
			List<MessageTheme> list = dbo.queryList(MessageTheme.class, bueryBuilder);

			// Reordering runs before the friend-name filter below, so the parent's own post is
			// still dropped if its sender has no friend name.
			processPHWSelf(hw_id, user, dbo, list);//置顶本人作业

			// A post is kept only when its sender has a non-empty friend name, so a page can hold
			// fewer than limitSize items even when more rows exist. Comments and likes are loaded
			// only for kept posts.
			for (MessageTheme mt : list) {
				String sender_id = mt.sender_id;
				FriendDao friendDao = new FriendDao();
				String friendName = friendDao.findFriendNameById(context, sender_id);
				if(!TextUtils.isEmpty(friendName)){
					mt.commentList = new ThemeCommentDBO().getAllData(mt.id);
					mt.likeList = new ThemeLikeDBO().getAllData(mt.id);
					reList.add(mt);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return reList;
	}

	/**
	 * 家长处理本人作业(置顶显示)
	 */
	private void processPHWSelf(String hw_id, User user, DBO dbo, List<MessageTheme> list) throws SQLException {
		// Nothing is reordered when the page has no items or the user is a teacher.
		if (BeanUtils.noEmptyList(list)) {
			if (!user.isTeacher()) {//只有家长需要本人作业置顶
				/**筛选本人作业详情*/
				QueryBuilder<?, ?> bueryBuilder = dbo.queryBuilder(MessageTheme.class);
				Where<?, ?> wh = bueryBuilder.where();
				wh.eq("message_id", hw_id);
				wh.and().ne("statu", SendState.DRAFT);
				wh.and().eq("sender_id", user.getUserId());
				bueryBuilder.limit(1);
				/**查找本人作业详情*/
				MessageTheme selfHw = (MessageTheme) dbo.queryObject(MessageTheme.class, bueryBuilder);
				// Relies on MessageTheme equality for contains and remove. For example, page [A,
				// B, Self] becomes [Self, A, B]; if Self is not on this page the list is left
				// unchanged.
				if (selfHw != null && list.contains(selfHw)) {
					list.remove(selfHw);
					list.add(0, selfHw);
				}
			}
		}
	}

    /**
     * 将指定类型的所有数据标记为已读
     */
    public void updateAllReadStatu(int message_type) {
        RuntimeExceptionDao<MessageTheme, String> themeDao = DBO.getInstance(UxinApplication.getContext()).getDao(MessageTheme.class);
        UpdateBuilder<MessageTheme, String> themeBuilder = themeDao.updateBuilder();
        try {
            // Sets is_read to 1 on every row whose message_type matches, drafts included.
            StatementBuilder<MessageTheme, String> updateBuilder = themeBuilder.updateColumnValue("is_read", 1);
            Where<MessageTheme, String> w = updateBuilder.where();
            w.eq("message_type", message_type);
            themeBuilder.setWhere(w);
            DBO.getInstance(UxinApplication.getContext()).update(HWContent.class, themeBuilder);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

	/**
	 * 查询指定类型的所有未读总数
	 * @return
	 */
	public long queryNoReadNum(Integer messageType) {
		QueryBuilder<MessageTheme, String> queryBuilder = DBO.getInstance(UxinApplication.getContext()).queryBuilder(MessageTheme.class);
		long count = 0;
		try {
			Where<MessageTheme, String> where = queryBuilder.where();
			where.eq("is_read", 0).and().eq("message_type", messageType);
			count = queryBuilder.countOf();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return count;
	}

    /**
     * 获取分页数据
     *
     * @param offset
     * @param message_type 消息类型
     * @return
     */
    public List<MessageTheme> getPageData(int offset, int message_type) {
        List<MessageTheme> reList = new ArrayList<MessageTheme>();
        try {
            QueryBuilder<?, ?> bueryBuilder = DBO.getInstance(UxinApplication.getContext()).getQueryBuilder(MessageTheme.class);
            Where<?, ?> where = bueryBuilder.where();

            where.eq("message_type", message_type);
            where.and();
            where.ne("statu", SendState.DRAFT);
            // Newest first, and unlike the circle query there is no friend-name filter or own-post
            // reordering.
            bueryBuilder.orderBy("create_at", false);
            bueryBuilder.offset(offset);
            bueryBuilder.limit(limitSize);
            List<MessageTheme> list = DBO.getInstance(UxinApplication.getContext()).queryList(MessageTheme.class, bueryBuilder);
            for (MessageTheme mt : list) {
                    mt.commentList = new ThemeCommentDBO().getAllData(mt.id);
                    mt.likeList = new ThemeLikeDBO().getAllData(mt.id);
                    reList.add(mt);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reList;
    }

    /**
     * 保存草稿
     *
     * @param messageTheme
     * @return
     */
    public boolean saveDraft(MessageTheme messageTheme) {
        boolean reb = false;
        try {
            // Type 9 drafts are keyed by message_id, so several can coexist, one per message.
            // Other types keep one draft per type. Deleting first ensures at most one draft per
            // key after the insert.
            if (messageTheme.message_type == 9) {//类型9的草稿按message_id区分
                delDraft(messageTheme.message_type, messageTheme.message_id);
            } else {
                delDraft(messageTheme.message_type);
            }
            // The status is forced to draft on the caller's object before insert, whatever it was.
            messageTheme.statu = MessageThemeStatuType.draft;
            int num = DBO.getInstance(UxinApplication.getContext()).insert(MessageTheme.class, messageTheme);
            if (num > 0) {
                reb = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reb;
    }

    /**
     * 获取草稿
     */
    public MessageTheme getDraft(int message_type) {
        MessageTheme mt = null;
        try {
            QueryBuilder<?, ?> bueryBuilder = DBO.getInstance(UxinApplication.getContext()).getQueryBuilder(MessageTheme.class);
            Where<?, ?> where = bueryBuilder.where();
            where.eq("message_type", message_type);
            where.and();
            where.eq("statu", MessageThemeStatuType.draft);
            // Returns the first matching draft, or null when none exists or the query fails.
            mt = (MessageTheme) DBO.getInstance(UxinApplication.getContext()).queryObject(MessageTheme.class, bueryBuilder);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mt;
    }

    /**
     * 获取草稿
     */
    public MessageTheme getDraft(int message_type, String thw_id) {
        MessageTheme mt = null;
        try {
            QueryBuilder<?, ?> bueryBuilder = DBO.getInstance(UxinApplication.getContext()).getQueryBuilder(MessageTheme.class);
            Where<?, ?> where = bueryBuilder.where();
            where.eq("message_type", message_type);
            where.and();
            where.eq("message_id", thw_id);
            where.and();
            where.eq("statu", MessageThemeStatuType.draft);
            // Same as the one-argument form, but narrowed to one message_id, matching how
            // saveDraft stores type 9 drafts.
            mt = (MessageTheme) DBO.getInstance(UxinApplication.getContext()).queryObject(MessageTheme.class, bueryBuilder);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mt;
    }

	/**
	 * 删除草稿
	 */
	public boolean delDraft(int message_type, String thw_id) {
		boolean reb = false;
		try {
			// Deletes only rows that are drafts and match both message_id and type; true only when
			// at least one row was removed.
			DeleteBuilder<MessageTheme, String> deletebuilder = DBO.getInstance(UxinApplication.getContext()).getDao(MessageTheme.class).deleteBuilder();
			Where<MessageTheme, String> ww = deletebuilder.where();
			ww.eq("statu", MessageThemeStatuType.draft);
			ww.and();
			ww.eq("message_id", thw_id);
			ww.and();
			ww.eq("message_type", message_type);
			int num = DBO.getInstance(UxinApplication.getContext()).delete(MessageTheme.class, deletebuilder);
			if (num > 0) {
				reb = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return reb;
	}

    /**
     * 删除草稿
     */
    public boolean delDraft(int message_type) {
        boolean reb = false;
        try {
            // Removes every draft of the given type, whatever its message_id.
            DeleteBuilder<MessageTheme, String> deletebuilder = DBO.getInstance(UxinApplication.getContext()).getDao(MessageTheme.class).deleteBuilder();
            Where<MessageTheme, String> ww = deletebuilder.where();
            ww.eq("statu", MessageThemeStatuType.draft);
            ww.and();
            ww.eq("message_type", message_type);
            int num = DBO.getInstance(UxinApplication.getContext()).delete(MessageTheme.class, deletebuilder);
            if (num > 0) {
                reb = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reb;
    }



    /**
     * 修改并存储
     *
     * @param messageTheme
     * @return
     */
    public boolean modify(MessageTheme messageTheme) {
        boolean reb = false;
        try {
            // Saves the whole object through DBO.update; true only when the reported row count is
            // above zero.
            int num = DBO.getInstance(UxinApplication.getContext()).update(MessageTheme.class, messageTheme);
            if (num > 0) {
                reb = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reb;
    }

    public MessageTheme findMessageThemeById(String messageThemeId) {
        MessageTheme mt = null;
        try {
            QueryBuilder<?, ?> bueryBuilder = DBO.getInstance(UxinApplication.getContext()).getQueryBuilder(MessageTheme.class);
            Where<?, ?> where = bueryBuilder.where();
            where.eq("id", messageThemeId);
            mt = (MessageTheme) DBO.getInstance(UxinApplication.getContext()).queryObject(MessageTheme.class, bueryBuilder);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mt;
    }

	/**
	 * Returns all rows under messageId, drafts included, and returns null rather than an empty
	 * list when the query throws.
	 */
	public List<MessageTheme> queryListByMsgId(String messageId) {
		List<MessageTheme> mt = null;
		try {
			QueryBuilder<?, ?> bueryBuilder = DBO.getInstance(UxinApplication.getContext()).getQueryBuilder(MessageTheme.class);
			Where<?, ?> where = bueryBuilder.where();
			where.eq("message_id", messageId);
			mt = DBO.getInstance(UxinApplication.getContext()).queryList(MessageTheme.class, bueryBuilder);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mt;
	}

    /**
     * 更新目录作业点评状态
     */
    public boolean updateHwCorrectStatu(String thw_id) {
        // Delegates to saveLocalMarkedAll, which marks the HWContent and every post under thw_id
        // as corrected.
        return saveLocalMarkedAll(thw_id);
    }

    /**
     * 更新作业内容读取状态
     */
    public void updateHWReadStatu(String[] hwIdArray, int readStatu) {
        RuntimeExceptionDao<MessageTheme, String> themeDao = DBO.getInstance(UxinApplication.getContext()).getDao(MessageTheme.class);
        UpdateBuilder<MessageTheme, String> themeBuilder = themeDao.updateBuilder();
        try {
            StatementBuilder<MessageTheme, String> updateBuilder = themeBuilder.updateColumnValue("is_read", readStatu);
            Where<MessageTheme, String> w = updateBuilder.where();
            // Writes readStatu to every row whose id is in hwIdArray.
            w.in("id", (Object[]) hwIdArray);
            themeBuilder.setWhere(w);
            DBO.getInstance(UxinApplication.getContext()).update(MessageTheme.class, themeBuilder);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新作业内容读取状态
     */
    public void updateHWContentReadStatu(String thw_id) {
        RuntimeExceptionDao<MessageTheme, String> themeDao = DBO.getInstance(UxinApplication.getContext()).getDao(MessageTheme.class);
        UpdateBuilder<MessageTheme, String> themeBuilder = themeDao.updateBuilder();
        try {
            StatementBuilder<MessageTheme, String> updateBuilder = themeBuilder.updateColumnValue("is_read", 1);
            Where<MessageTheme, String> w = updateBuilder.where();
            // Sets is_read to 1 on all posts belonging to thw_id.
            w.eq("message_id", thw_id);
            themeBuilder.setWhere(w);
            DBO.getInstance(UxinApplication.getContext()).update(HWContent.class, themeBuilder);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
	/**
	 * 查找
	 */
	public MessageTheme findById(String id) {
		MessageTheme mt = null;
		try {
			QueryBuilder<?, ?> bueryBuilder = DBO.getInstance(UxinApplication.getContext()).getQueryBuilder(MessageTheme.class);
			Where<?, ?> where = bueryBuilder.where();
			where.eq("id", id);
			mt = (MessageTheme) DBO.getInstance(UxinApplication.getContext()).queryObject(MessageTheme.class, bueryBuilder);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mt;
	}

	/**
	 * 删除
	 */
	public boolean deleteById(String id) {
		boolean reb = false;
		try {
			DeleteBuilder<MessageTheme, String> deletebuilder = DBO.getInstance(UxinApplication.getContext()).getDao(MessageTheme.class).deleteBuilder();
			Where<MessageTheme, String> ww = deletebuilder.where();
			ww.eq("id", id);
            // Comments and likes are deleted before the theme row, so if the theme delete then
            // fails they are already gone.
            new ThemeCommentDBO().deleteByThemeId(id);
            new ThemeLikeDBO().deleteByThemeId(id);
			int num = DBO.getInstance(UxinApplication.getContext()).delete(MessageTheme.class, deletebuilder);
			if (num > 0) {
				reb = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return reb;
	}

    /**
     * 保存（单个），并标记为已提交
     *
     * @param messageTheme
     * @return
     */
    public boolean save(MessageTheme messageTheme) {
        boolean reb = false;
        try {
            // is_submit is set on the caller's object before insert, so the object is changed even
            // if the insert fails.
            messageTheme.is_submit = 1;
            int num = DBO.getInstance(UxinApplication.getContext()).insert(MessageTheme.class, messageTheme);
            if (num > 0) {
                reb = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reb;
    }

    /**
     * 保存所有（多）
     */
    public boolean save(List<MessageTheme> list) {
        boolean reb = false;
        try {
            // insertOrUpdate lets rows that already exist be overwritten instead of duplicated;
            // true when the returned count is above zero.
            int num = DBO.getInstance(UxinApplication.getContext()).insertOrUpdate(MessageTheme.class, list);
            if (num > 0) {
                reb = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reb;
    }

	/**
	 * 存本地点评(全部)
	 *
	 *
	 * @return
	 */
	public boolean saveLocalMarkedAll(String thw_id) {
		boolean reb = false;
		try {
			MessageThemeDBO dbo = new MessageThemeDBO();
			HWContentDBO hwContentDBO = new HWContentDBO();
			// The HWContent correct status is updated first, then each post under thw_id gets
			// is_marking set to 1 and is saved one at a time.
			hwContentDBO.updateCorrectStatu(thw_id);
			List<MessageTheme> themeList = dbo.queryListByMsgId(thw_id);
			for (MessageTheme mt : themeList) {
				mt.is_marking = 1;
				dbo.modify(mt);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return reb;
	}

    /**
     * 保存作业请假状态
     * @param statuList
     * @return
     */
    public boolean saveLeaveStatus(List<LeaveStatus> statuList) {
        boolean reb = false;
        try {
            MessageThemeDBO dbo = new MessageThemeDBO();
            // Each status overwrites reb, so the result reflects only the last item; an empty list
            // returns false.
            for (LeaveStatus status : statuList) {
                reb = saveLeaveStatus(status.message_id, status.status);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reb;
    }

	/**
	 * 保存作业状态
	 * @param message_id
	 * @param leaveStatu
	 * @return
	 */
	public boolean saveLeaveStatus(String message_id, int leaveStatu) {
		try {
			MessageThemeDBO dbo = new MessageThemeDBO();
            MessageTheme mt = dbo.findById(message_id);
            // Status 3 sets is_release and leaves leave_status untouched; any other value is
            // stored as leave_status. If the id is unknown, findById returns null, the field write
            // throws, and the method returns false.
            if(3 == leaveStatu){//状态3只记为is_release
				mt.is_release = 1;
			}else{
				mt.leave_status = leaveStatu;
			}
            dbo.modify(mt);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 存本地点评(单个)
	 *
	 *
	 * @return
	 */
	public boolean saveLocalMarkedOne(String phw_id,String thw_id) {
		boolean reb = false;
		try {
			// HWContent is touched only when thw_id is non-empty; updateOneHwCorrectStatu passes
			// null to skip that step.
			if (!TextUtils.isEmpty(thw_id)) {
				HWContentDBO hwContentDBO = new HWContentDBO();
				hwContentDBO.updateCorrectStatu(thw_id);
			}
			MessageThemeDBO dbo = new MessageThemeDBO();
			MessageTheme mt = dbo.findById(phw_id);
			mt.is_marking = 1;
			dbo.modify(mt);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return reb;
	}

    /**
     * 更新请假作业
     *
     * @return
     */
    public boolean updateQingJiaStatu(String id, int status) {
        boolean reb = false;
        try {
			DBO dbo = DBO.getInstance(UxinApplication.getContext());
            RuntimeExceptionDao<MessageTheme, String> themeDao = dbo.getDao(MessageTheme.class);
            UpdateBuilder<MessageTheme, String> themeBuilder = themeDao.updateBuilder();
            try {
				StatementBuilder<MessageTheme, String> updateBuilder = null;
				// Same status-3 rule as saveLeaveStatus, but done as a single-column SQL update by
				// id without loading the row first.
				if(3 == status){//状态3只记为is_release
					updateBuilder = themeBuilder.updateColumnValue("is_release", 1);
				}else{
					updateBuilder = themeBuilder.updateColumnValue("leave_status", status);
				}
                Where<MessageTheme, String> w = updateBuilder.where();
                w.eq("id", id);
                themeBuilder.setWhere(w);
                int num = dbo.update(MessageTheme.class, themeBuilder);
                if (num > 0) {
                    reb = true;
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reb;
    }

	/**
	 * 点评查询
	 * @param thw_id
	 * @return 点评总数
	 */
	public long queryMarkNum(String thw_id) {
		QueryBuilder<MessageTheme, String> queryBuilder = DBO.getInstance(UxinApplication.getContext()).queryBuilder(MessageTheme.class);
		long count = 0;
		try {
			Where<MessageTheme, String> where = queryBuilder.where();
			where.eq("message_id", thw_id).and().eq("is_marking", 1);
			count = queryBuilder.countOf();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return count;
	}


    /**
     * 存本地阅读(全部)
     *
     * @return
     */
    public boolean savePostRead(String thw_id) {
        boolean reb = false;
        try {
            MessageThemeDBO dbo = new MessageThemeDBO();
			HWContentDBO hwContentDBO = new HWContentDBO();
			// Updates both correct and read status on the HWContent, then marks each post under
			// thw_id with is_marking 1.
			hwContentDBO.updateCorrectAndReadStatu(thw_id);
			List<MessageTheme> themeList = dbo.queryListByMsgId(thw_id);
			for (MessageTheme mt : themeList) {
				mt.is_marking = 1;
				dbo.modify(mt);
			}
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reb;
    }

	/**
	 * 存本地阅读(单个)
	 *
	 * @return
	 */
	public boolean saveLocalPostRead(MessageTheme messageTheme) {
		boolean reb = false;
		try {
			DBO dbo = DBO.getInstance(UxinApplication.getContext());
			RuntimeExceptionDao<MessageTheme, String> themeDao = dbo.getDao(MessageTheme.class);
			UpdateBuilder<MessageTheme, String> themeBuilder = themeDao.updateBuilder();
			try {
				// Both columns go on the same builder: is_post_read becomes 1 and parent_id is
				// copied from the argument, for the row with the argument's id.
				StatementBuilder<MessageTheme, String> updateBuilder = themeBuilder .updateColumnValue("is_post_read", 1);
				themeBuilder.updateColumnValue("parent_id", messageTheme.parent_id);
				Where<MessageTheme, String> w = updateBuilder.where();
				w.eq("id", messageTheme.id);
				themeBuilder.setWhere(w);
				int num = dbo.update(MessageTheme.class, themeBuilder);
				if (num > 0) {
					reb = true;
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return reb;
	}

    /**
     *  服务器下拉回来的阅读状态
     * @param hwContentStatus
     * @return
     */
    public boolean updatePostRead(List<HWContentStatus.HwMsgsEntity> hwContentStatus) {
        // reb starts true and is ANDed with each save, so one failed modify makes the result false
        // while the loop continues with the remaining items.
        boolean reb = true;
        try {
            for (HWContentStatus.HwMsgsEntity hwM : hwContentStatus) {
                if (!TextUtils.isEmpty(hwM.message_id)) {
                    MessageTheme messageTheme = findById(hwM.message_id);
                    if (messageTheme != null) {
                        int submitNum = hwM.getSubmitNum();
                        int totalNum = messageTheme.getTotal_num();
                        // A post counts as fully read only when total_num is positive and equals
                        // the submit count; for example, 30 of 30 sets the flag, while a total of
                        // 0 never does. The flag is set here but never cleared.
                        if (totalNum > 0 && totalNum == submitNum) {//全部阅读了
                            messageTheme.is_all_post_read = 1;
                        }
                        // no_read_num receives the submit count from the server entry, and
                        // parent_id is replaced by the entry's parent_ids.
                        messageTheme.no_read_num = submitNum;
                        messageTheme.parent_id = hwM.parent_ids;
                        reb &= modify(messageTheme);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            reb = false;
        }
        return reb;
    }

    /**
     * 存本地点评(单个)
     *
     *
     * @return
     */
    public boolean updateOneHwCorrectStatu(String phw_id) {
        // Passing null for thw_id skips the HWContent update, so only this post's is_marking
        // changes.
        return saveLocalMarkedOne(phw_id, null);
    }

	/**
	 * 标记为优秀并存进数据库
	 *
	 *
	 * @return
	 */
	public boolean saveLocalApprasied(String theme_id) {
		boolean reb = false;
		try {
			MessageThemeDBO dbo = new MessageThemeDBO();
			MessageTheme mt = dbo.findById(theme_id);
			// Loads, sets is_excellent and saves. An unknown id gives a null row, and the
			// resulting exception is caught.
			mt.is_excellent = 1;
			dbo.modify(mt);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return reb;
	}

	/**
	 * 取消优秀标记并存进数据库
	 *
	 *
	 * @return
	 */
	public boolean delLocalApprasied(String theme_id) {
		boolean reb = false;
		try {
			MessageThemeDBO dbo = new MessageThemeDBO();
			MessageTheme mt = dbo.findById(theme_id);
			// Clears is_excellent through the same load-modify-save path, so the post drops out of
			// other parents' circle query.
			mt.is_excellent = 0;
			dbo.modify(mt);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return reb;
	}

	/**
	 * 把红花存进数据库
	 *
	 *
	 * @return
	 */
	public boolean saveLocalFlower(String theme_id) {
		boolean reb = false;
		try {
			MessageThemeDBO dbo = new MessageThemeDBO();
			MessageTheme mt = dbo.findById(theme_id);
			// Sets is_red_flower to 1 through the same load-modify-save path.
			mt.is_red_flower = 1;
			dbo.modify(mt);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return reb;
	}

	/**
	 * 把取消红花存进数据库
	 *
	 *
	 * @return
	 */
	public boolean delLocalFlower(String theme_id) {
		boolean reb = false;
		try {
			MessageThemeDBO dbo = new MessageThemeDBO();
			MessageTheme mt = dbo.findById(theme_id);
			// Clears is_red_flower to 0 through the same load-modify-save path.
			mt.is_red_flower = 0;
			dbo.modify(mt);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return reb;
	}

}
