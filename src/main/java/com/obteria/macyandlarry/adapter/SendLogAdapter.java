/*
 * Renders the rows of a sent-message log, each with a subject, a creation time, a body preview and
 * a feedback button. Each message's content is a JSON object whose content, subject and url fields
 * feed the row. A negative message id marks a draft. Sent messages style the button by whether
 * every recipient has read them. One shared click listener reads the row's Message from the button
 * tag and passes it to liulanClickEvn.
 */
package com.obteria.macyandlarry.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obteria.macyandlarry.adapter.listener.AdapterListenerImpl;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.util.StringUtil;
import com.obteria.macyandlarry.util.ViewHolder;
import com.valrivel.common.adapter.BaseListAdapter;
import com.renlavik.eduxin.liaoning.R;

import java.util.List;

import org.json.JSONObject;

public class SendLogAdapter extends BaseListAdapter<Message> {
	private LayoutInflater mInflater;
	private AdapterListenerImpl listener;

	public SendLogAdapter(Context context, List<Message> msglist, final AdapterListenerImpl listener) {
		super(context, msglist);
		mInflater = LayoutInflater.from(context);
		this.listener = listener;
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {

		final Message tuijian = getItem(position);

		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.item_sendlog, null);
		}

		// ViewHolder.get looks up the child views by id each time a row is bound.
		TextView tv_subject = ViewHolder.get(convertView, R.id.tv_subject);
		TextView tv_time = ViewHolder.get(convertView, R.id.tv_time);
		TextView tv_content = ViewHolder.get(convertView, R.id.tv_content);
		Button btn_Feedback = ViewHolder.get(convertView, R.id.btn_Feedback);

		String content = "";
		String subject = "";
		String read_info = "";
		String attach_url = "";
		try {
			// The fields are read in order and stop at the first one missing. For example, JSON
			// without "subject" still fills content but leaves subject and attach_url empty.
			JSONObject jsonObj = new JSONObject(tuijian.getContent());
			content = jsonObj.getString("content");
			subject = jsonObj.getString("subject");
			attach_url = jsonObj.getString("url");
		} catch (Exception e) {
		}

		// A negative id marks a draft: the button shows a draft label and the body is shown even
		// if empty.
		if (StringUtil.parseLong(tuijian.message_id) < 0) {
			read_info = "[草稿]";
			tv_content.setText(content);
			btn_Feedback.setText(read_info);
		} else {
			// A message with only an attachment shows a fixed attachment label; when content and
			// url are both empty, neither branch sets the text.
			if (!TextUtils.isEmpty(attach_url) && TextUtils.isEmpty(content)) {
				tv_content.setText("[附件]");
			} else if (!TextUtils.isEmpty(content)) {
				tv_content.setText(content);
			}

			btn_Feedback.setVisibility(View.VISIBLE);
			// is_all_read is a boxed value, so null counts as not all read.
			if (tuijian.is_all_read != null && tuijian.is_all_read == 1) {
				btn_Feedback.setText(R.string.all_read);
				btn_Feedback.setBackgroundResource(R.drawable.btn_green);
			} else {
				btn_Feedback.setText(R.string.send_result);
				btn_Feedback.setBackgroundResource(R.drawable.btn_blue);
			}
		}

		// The tag carries the Message to the shared listener, so one listener serves every row.
		btn_Feedback.setTag(tuijian);
		btn_Feedback.setOnClickListener(feedBackListener);

		tv_subject.setText(subject);
		// The creation time is parsed and formatted with the same pattern.
		String time = StringUtil.getDateStrFromDate(
				StringUtil.getDateFromStr(tuijian.getCreated_at(), "yyyy-MM-dd HH:mm:ss"), "yyyy-MM-dd HH:mm:ss");
		tv_time.setText(time);

		return convertView;
	}

	private View.OnClickListener feedBackListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (listener != null) {
				listener.liulanClickEvn((Message) v.getTag());
			}
		}

	};
}
