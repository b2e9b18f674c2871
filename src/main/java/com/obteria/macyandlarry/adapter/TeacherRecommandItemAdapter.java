/*
 * Renders the detail items inside a recommendation row: an icon chosen by the detail's format, its
 * title and the sender's name. The sender is looked up in the local FriendDao first. If the sender
 * is absent, GetFriendTask fetches the profile over the network with the current user's
 * credentials and device id, stores it locally and then fills in the name. The sender id is kept
 * as a keyed tag on the name view, so a late result is shown only if the view still belongs to
 * that sender.
 */
package com.obteria.macyandlarry.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obteria.macyandlarry.activity.base.UIHelper;
import com.obteria.macyandlarry.database.FriendDao;
import com.obteria.macyandlarry.entity.Friend;
import com.obteria.macyandlarry.entity.Group;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.http.MacyAndLarry;
import com.obteria.macyandlarry.util.DeviceUtil;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.valrivel.common.async.FixedAsyncTask;
import com.renlavik.eduxin.liaoning.R;

/**
 * 消息通知内容展示适配器
 */
public class TeacherRecommandItemAdapter extends BaseGroupAdapter<Message> {
	private LayoutInflater mInflater;
	private FriendDao friendDao;
	private Context pcontext;

	/**
	 * Callbacks for clicks on the parts of a message, one method per part and gesture.
	 */
	public interface ButtonOnClickHandler {
		void liulanClickEvn(Message message);

		void xiazaiClickEvn(Message message);

		void pictureClickEvn(Message message);

		void subjectClickEvn(Message message);

		void subjectLongClickEvn(Message message);

		void pictureLongClickEvn(Message message);
	}

	public TeacherRecommandItemAdapter(Context context) {
		super(context);
		pcontext = context;
		friendDao = new FriendDao();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder orderHolder = null;
		if (convertView == null) {
			// The inflater is obtained when the first row is inflated and then reused.
			mInflater = (LayoutInflater) pcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.item_teacher_recommand_list, null);
			orderHolder = new ViewHolder();
			orderHolder.sender = (TextView) convertView.findViewById(R.id.tv_sender_name);
			orderHolder.content = (TextView) convertView.findViewById(R.id.tv_content);
			orderHolder.picture = (ImageView) convertView.findViewById(R.id.picture);
			convertView.setTag(orderHolder);
		} else {
			orderHolder = (ViewHolder) convertView.getTag();
		}
		// Each item must carry a Detail, which the outer adapter's parseDetail sets on each clone.
		Message notice = group.get(position);
		Message.Detail detail = notice.getDetail();
		// UIHelper.getLogo maps the detail's format to a drawable resource.
		int icon = UIHelper.getLogo(detail.getFormat());
		orderHolder.picture.setImageResource(icon);
		loadUserInfo(orderHolder.sender, notice.getSender_id());
		orderHolder.content.setText(detail.title);

		return convertView;

	}

	/**
	 * The local lookup is tried first. An unknown sender starts a background fetch that fills the
	 * name later. A known sender with an empty name leaves the view empty.
	 */
	private void loadUserInfo(TextView tv_sender, String sender_id) {
		// Clearing the name first keeps a recycled row from showing the previous sender while the
		// lookup runs.
		tv_sender.setText("");
		// The keyed tag records which sender this view now shows, and GetFriendTask checks it
		// before writing.
		tv_sender.setTag(R.id.tv_sender_name, sender_id);
		try {
			Friend senderinfo = friendDao.findFriendById(pcontext, sender_id);
			if (senderinfo == null) {
				GetFriendTask task = new GetFriendTask(pcontext, tv_sender, sender_id);
				task.execute();
			} else if (senderinfo != null && !TextUtils.isEmpty(senderinfo.getRealName())) {
				tv_sender.setText(senderinfo.getRealName());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	static class ViewHolder {
		TextView sender;
		TextView content;
		ImageView picture;
		LinearLayout relativeLayout;
	}

	@Override
	public void setGroup(Group<Message> g) {
		this.group = g;
	}

	/**
	 * The fetch runs off the UI thread, and onPostExecute updates the name view on the UI thread.
	 */
	class GetFriendTask extends FixedAsyncTask<Void, Void, Friend> {
		private TextView nameTV;
		private String friend_id;
		private Context context;

		GetFriendTask(Context context, TextView nameTV, String friend_id) {
			this.nameTV = nameTV;
			this.friend_id = friend_id;
			this.context = context;
		}

		@Override
		protected Friend doInBackground(Void... params) {
			Friend friend = null;
			try {
				// 如果本地没有获取到联系人信息，则尝试在网络端获取
				friend = MacyAndLarry.getInstance(context).fetchPersonProfile(
						ProcessUtil.getUser(context).getRegisterName(), ProcessUtil.getUser(context).getPassword(),
						DeviceUtil.getId(context), friend_id);
				// Storing the fetched profile lets later binds find the sender locally and skip
				// the network.
				if (friend != null) {
					// 将在网络端获取的联系人信息插入本地
					FriendDao fDao = new FriendDao();
					fDao.insert(context, friend);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return friend;
		}

		@Override
		protected void onPostExecute(final Friend friend) {
			// Sets the name only when the fetched friend has a non-empty name and the view's tag
			// still holds this sender's id. For example, if a row is rebound from sender A to
			// sender B before A's fetch returns, the tag reads B and A's result is dropped.
			if (friend != null && !TextUtils.isEmpty(friend.getRealName())
					&& TextUtils.equals(friend_id, (String) nameTV.getTag(R.id.tv_sender_name))) {
				nameTV.setText(friend.getRealName());
			}
		}
	}
}
