/*
 * Renders the party-education list rows, each with an icon, a name, a preview line and an unread
 * badge. getView reuses each row's ViewHolder through the view tag and then branches on the item's
 * type. Type 0 shows its plain description and no badge. Types 1 and 2 query an unread count from
 * the database on every bind. They build the preview from the item's data through getContent or
 * getReCourseContent, and each falls back to the raw text when JSON parsing fails.
 */
package com.obteria.macyandlarry.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obteria.macyandlarry.database.MessageDao;
import com.obteria.macyandlarry.database.MessageThemeDBO;
import com.obteria.macyandlarry.entity.Group;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.entity.MessageTheme;
import com.obteria.macyandlarry.entity.PartyEduItem;
import com.obteria.macyandlarry.util.StringUtil;
import com.renlavik.eduxin.liaoning.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParytiEduListAdapter extends BaseGroupAdapter<PartyEduItem> {
	private LayoutInflater mInflater;
	private Context ct;
	private MessageDao msgDao;

	public ParytiEduListAdapter(Context context) {
		super(context);
		mInflater = LayoutInflater.from(context);
		ct = context;
		msgDao = new MessageDao();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder caches the child views, so findViewById runs only when a row is first
		// inflated.
		ViewHolder orderHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_partyedu_list, null);
			orderHolder = new ViewHolder();
			orderHolder.headerIV = (ImageView) convertView.findViewById(R.id.header);
			orderHolder.nameTV = (TextView) convertView.findViewById(R.id.name);
			orderHolder.chatTV = (TextView) convertView.findViewById(R.id.chat);
			orderHolder.noticeNumTV = (TextView) convertView.findViewById(R.id.notice_pop);
			convertView.setTag(orderHolder);
		} else {
			orderHolder = (ViewHolder) convertView.getTag();
		}
		PartyEduItem itemData = (PartyEduItem) getItem(position);

		// Types other than 0, 1 and 2 skip both branches and get only the icon and name set below.
		if (itemData.type == 0) {
			orderHolder.noticeNumTV.setVisibility(View.GONE);
			orderHolder.chatTV.setText(itemData.getDesc());
		} else if (itemData.type == 1 || itemData.type == 2) {
			// The notice row holds a MessageTheme, the course row an entity.Message (EduAppListActivity).
			Object data = itemData.getData();
			String latestText = data instanceof Message ? ((Message) data).content
					: data != null ? ((MessageTheme) data).text : null;
			try {
				// The count is read synchronously on the UI thread at each bind. Type 2 reads it
				// from MessageDao; type 1 reads it from MessageThemeDBO with the argument 10.
				long number = itemData.type == 2 ? msgDao.queryNoReadNumBiXiuKe()
						: new MessageThemeDBO().queryNoReadNum(10);
				if (0 == number) {
					orderHolder.noticeNumTV.setVisibility(View.GONE);
				} else {
					// The badge caps at two digits: a count of 150 shows "99+", 42 shows "42", and
					// 0 hides the badge.
					if (number > 99) {
						orderHolder.noticeNumTV.setText("99+");
					} else {
						orderHolder.noticeNumTV.setText(number + "");
					}
					orderHolder.noticeNumTV.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				// A failed query hides the badge, so a recycled row cannot keep showing a count
				// from its previous item.
				orderHolder.noticeNumTV.setVisibility(View.GONE);
				e.printStackTrace();
			}

			if (data != null) {
				if (itemData.type == 1) {
					String descStr = getContent(latestText);
					orderHolder.chatTV.setText(descStr);
				} else if (itemData.type == 2) {
					String descStr = getReCourseContent(latestText);
					orderHolder.chatTV.setText(descStr);
				}
			} else {
				// Rows of type 1 or 2 with no data show a fixed placeholder text instead of a
				// preview.
				orderHolder.chatTV.setText("暂无");
			}

		}

		// The icon and name are set after the branch, so they apply to every type.
		orderHolder.headerIV.setImageDrawable(itemData.icon);
		orderHolder.nameTV.setText(itemData.name);
		return convertView;
	}

	static class ViewHolder {
		ImageView headerIV;
		TextView nameTV;
		TextView chatTV;
		TextView noticeNumTV;
	}

	@Override
	public void setGroup(Group<PartyEduItem> g) {
		this.group = g;
	}

	/**
	 * Returns the "content" field when the text parses as a JSON object that has it. Otherwise it
	 * returns the text unchanged, and parse errors are swallowed. For example,
	 * {"content":"Meeting"} gives "Meeting", while a plain "Meeting" comes back as is.
	 */
	private String getContent(String text) {
		String content = text;
		try {
			JSONObject jsonObject = new JSONObject(content);
			if (jsonObject.has("content")) {
				content = jsonObject.getString("content");
			}

		} catch (Exception e) {
		}

		return content;
	}

	/**
	 * Non-empty text is first passed through StringUtil.convertMessageContent and then read as a
	 * JSON array, taking the "content" of element 0. If parsing fails, the converted text is
	 * returned, not the original. Empty text is returned without conversion.
	 */
	private String getReCourseContent(String text) {
		String content = text;
		if (!StringUtil.isEmpty(content)) {
			content = StringUtil.convertMessageContent(content);
			try {
				JSONArray courseList = new JSONArray(content);
				if (courseList != null && courseList.length() > 0) {
					JSONObject course = courseList.getJSONObject(0);

					content = course.getString("content");
				}
			} catch (Exception ex) {
			}
		}
		return content;
	}
}
