/*
 * Shows recommendation messages as outer rows, each with a time header and a nested ListView of
 * that message's details. parseDetail clones the message once per Detail, so each inner item is a
 * Message holding a single detail. That list feeds a fresh TeacherRecommandItemAdapter for every
 * bind. A click on an inner item reports that item through subjectClickEvn, while a long click
 * reports the outer message through subjectLongClickEvn.
 */
package com.obteria.macyandlarry.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obteria.macyandlarry.adapter.listener.AdapterListenerImpl;
import com.obteria.macyandlarry.entity.Group;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.StringUtil;
import com.obteria.macyandlarry.util.Utility;
import com.renlavik.eduxin.liaoning.R;

import java.util.List;

public class TeacherRecommandAdapter extends BaseGroupAdapter<Message> {
	private LayoutInflater mInflater;
	/**
	 * Holds the inner adapter of the row bound most recently and is replaced on every bind.
	 */
	public TeacherRecommandItemAdapter itemadapter;
	private AdapterListenerImpl mClickListener;
	private Context pcontext;

	public TeacherRecommandAdapter(Context context, AdapterListenerImpl mOnClickListener) {
		super(context);
		pcontext = context;
		mInflater = LayoutInflater.from(context);
		mClickListener = mOnClickListener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder orderHolder = null;
		final Message msg = (Message) getItem(position);

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.act_xitongtuijian_list, null);
			orderHolder = new ViewHolder();

			orderHolder.time = (TextView) convertView.findViewById(R.id.time);
			orderHolder.listview = (ListView) convertView.findViewById(R.id.xitongtuijian_list_item_view);
		} else {
			orderHolder = (ViewHolder) convertView.getTag();
		}

		// Each row gets its own adapter because each message has its own detail list.
		itemadapter = new TeacherRecommandItemAdapter(pcontext);
		// This raw time text is overwritten below with the formatted one.
		orderHolder.time.setText(msg.getCreated_at());
		Group<Message> xttjitemgroup = new Group<Message>();
		try {
			parseDetail(msg, xttjitemgroup);
			itemadapter.setGroup(xttjitemgroup);
			orderHolder.listview.setAdapter(itemadapter);
			// The nested list's height is set from its children, so all items are laid out inside
			// the outer row.
			Utility.setListViewHeightBasedOnChildren(orderHolder.listview);
			// The listener needs a final reference to the list, because the holder variable is not
			// final.
			final ListView tempLv = orderHolder.listview;
			orderHolder.listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The clicked inner item is the detail clone, not the outer message.
					Message item = (Message) tempLv.getItemAtPosition(position);
					if (mClickListener != null) {
						mClickListener.subjectClickEvn(item);
					}

				}
			});
			orderHolder.listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					if (mClickListener != null) {
						mClickListener.subjectLongClickEvn(msg);
					}
					// Consumed: the delete question is asked, and no item click follows.
					return true;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e(e);
		}
		// The tag is set on every bind, which covers rows that were just inflated.
		convertView.setTag(orderHolder);
		// Reformats the time from a dash-separated pattern to a year, month, day pattern with
		// minutes.
		orderHolder.time.setText(StringUtil.getDateStrFromDate(
				StringUtil.getDateFromStr(msg.getCreated_at(), "yyyy-MM-dd HH:mm"), "yyyy年MM月dd日 HH:mm"));
		return convertView;
	}

	/**
	 * Fills the group with one clone per Detail; a message with no details leaves the inner list
	 * empty. If a clone fails, that detail is skipped and the rest are still added.
	 */
	private void parseDetail(Message msg, Group<Message> xttjitemgroup) {
		List<Message.Detail> dtlist = msg.parseDetailList();
		Message temp = null;
		for (Message.Detail detail : dtlist) {
			temp = null;
			try {
				temp = (Message) msg.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
			if (temp != null) {
				temp.setDetail(detail);
				xttjitemgroup.add(temp);
			}
		}
	}

	static class ViewHolder {
		TextView convertView;
		TextView time;
		ListView listview;
		ImageView subjectpicture;
		TextView subject;
		ImageView picture;

	}

	@Override
	public void setGroup(Group<Message> g) {
		this.group = g;
	}
}
