/*
 * Backs a collapsible contact tree shown in a PinnedSectionListView. Each entry of publist is a
 * Node wrapping a FriendsZhuLiuItem whose type picks the row kind. Type 1 rows are section headers
 * drawn by showSection and pinned while scrolling; types 0 and 2 are person rows drawn by
 * showUserInfo, and hidden nodes of those types collapse their info area. Every row uses one
 * layout holding both header and person views, so each draw path sets the visibility of the views
 * it owns. Person rows wire message, dial and profile clicks through UserInfoClickEvn, and the
 * logged-in user, read once at construction, decides which buttons appear.
 */
package com.obteria.macyandlarry.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obteria.macyandlarry.activity.ChatDetailActivity;
import com.obteria.macyandlarry.activity.FriendProfileActivity;
import com.obteria.macyandlarry.config.UserType;
import com.obteria.macyandlarry.entity.Friend;
import com.obteria.macyandlarry.entity.FriendsZhuLiuItem;
import com.obteria.macyandlarry.entity.Node;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.util.ImgOptionBuilder;
import com.obteria.macyandlarry.util.PictureUtil;
import com.obteria.macyandlarry.util.PinnedSectionListView;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.util.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renlavik.eduxin.liaoning.R;

import java.util.ArrayList;
import java.util.List;

public class FriendsAbstractAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
	/**
	 * Flat list of tree rows in display order; setPublist replaces it wholesale, and getView and
	 * getItemViewType read it by index.
	 */
	protected List<Node> publist = new ArrayList<>();

	public ArrayMap<String, Integer> indexArrayMap = new ArrayMap<>();

	private ImageLoader imageLoader;
	private DisplayImageOptions headerOptions;

	private LayoutInflater inflater;
	/**
	 * Logged-in user captured at construction and compared against each node's value to find the
	 * user's own row.
	 */
	private User user;

	public FriendsAbstractAdapter(Context context) {
		// 缓存图片类
		imageLoader = ImageLoader.getInstance();
		headerOptions = ImgOptionBuilder.getHeaderOptions(R.drawable.f_default_header);

		user = ProcessUtil.getUser(context);
		inflater = LayoutInflater.from(context);
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {// 加载布局文件
			convertView = inflater.inflate(R.layout.item_friends_tree, parent, false);
			// 初始化布局控件
			holder = new ViewHolder();
			holder.infoll = (LinearLayout) convertView.findViewById(R.id.infoll);
			holder.touxing = (ImageView) convertView.findViewById(R.id.touxiang);
			holder.lanmull = (LinearLayout) convertView.findViewById(R.id.lanmull);
			holder.lanmuxian = (TextView) convertView.findViewById(R.id.lanmuxian);
			holder.jiantou = (ImageView) convertView.findViewById(R.id.jiantou);
			holder.lanmutitle = (TextView) convertView.findViewById(R.id.lanmutitle);
			holder.mingcheng = (TextView) convertView.findViewById(R.id.renming);
			holder.renshu = (TextView) convertView.findViewById(R.id.renshu);
			holder.dianhua = (TextView) convertView.findViewById(R.id.dianhua);
			holder.dadianhua = (ImageView) convertView.findViewById(R.id.dadianhua);
			holder.faxiaoxi = (ImageView) convertView.findViewById(R.id.faxiaoxi);
			holder.xian = (TextView) convertView.findViewById(R.id.xian);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The row kind comes from the item's type; a type outside 0..2 falls through every branch
		// and returns the recycled view unchanged.
		final FriendsZhuLiuItem item = publist.get(position).getFriendsZhuLiuItem();
		if (item.type == 1) {
			// 标题显示
			showSection(holder, parent, item, position);
		} else if (item.type == 2) {// 用户信息显示
			// 隐藏的时候
			if (item.getNode().isHidden()) {// 隐藏
				holder.infoll.setVisibility(View.GONE);
			} else {
				// 显示用户信息
				showUserInfo(holder, parent, item, position);
			}
		} else if (item.type == 0) {// 用户信息显示
			// 隐藏的时候
			if (item.getNode().isHidden()) {// 隐藏
				holder.infoll.setVisibility(View.GONE);
			} else {
				// 显示用户信息
				showUserInfo(holder, parent, item, position);
			}
		}
		return convertView;
	}

	/**
	 * Draws a header row: the arrow points right when the node is hidden and down when it is open,
	 * the title comes from the node text, and a count follows it.
	 */
	protected void showSection(ViewHolder holder, ViewGroup parent, final FriendsZhuLiuItem item, int position) {
		try {
			holder.lanmull.setVisibility(View.VISIBLE);
			holder.lanmuxian.setVisibility(View.VISIBLE);
			// 加载布局信息
			if (item.getNode().isHidden())// 隐藏的时候
				{
				holder.jiantou.setImageResource(R.drawable.arrow_right);
			} else {
				holder.jiantou.setImageResource(R.drawable.arrow_down);
			}
			holder.lanmutitle.setVisibility(View.VISIBLE);
			holder.lanmull.setBackgroundResource(R.drawable.layout_selecter);
			holder.lanmutitle.setText(item.getNode().getText());
			holder.renshu.setVisibility(View.VISIBLE);
			//virtual 虚拟节点 人数显示children的数量
			if (!item.getNode().isIs_virtual()) {
				// A real node shows its stored head count, passed through getNotNullStr, with 人
				// appended, so 25 gives "25人".
				holder.renshu.setText(StringUtil.getNotNullStr(item.getNode().getRenShu()) + "人");
			} else {
				String count = "0";
				// A virtual node counts its direct children, with null children treated as 0, so
				// three children give "3个".
				if (item.getNode().getChildren() == null) {
					count = "0";
				} else {
					count = item.getNode().getChildren().size() + "";
				}
				holder.renshu.setText(count + "个");
			}
			holder.mingcheng.setVisibility(View.GONE);
			holder.touxing.setVisibility(View.GONE);
			holder.dadianhua.setVisibility(View.GONE);
			holder.faxiaoxi.setVisibility(View.GONE);
			holder.dianhua.setVisibility(View.GONE);
			holder.xian.setVisibility(View.GONE);
			// Indents the header by 35 pixels per tree level, so level 2 gets 70 pixels of left
			// padding.
			holder.lanmull.setPadding(item.getNode().getLevel() * 35, 3, 3, 3);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Draws a person row by hiding the header views and showing the info area. Type 2 rows show
	 * only the name on a gray background; other rows show the avatar, the post line and the
	 * buttons.
	 */
	protected void showUserInfo(ViewHolder holder, ViewGroup parent, FriendsZhuLiuItem item, int position) {
		try {
			holder.lanmull.setVisibility(View.GONE);
			holder.lanmutitle.setVisibility(View.GONE);
			holder.lanmuxian.setVisibility(View.GONE);
			holder.renshu.setVisibility(View.GONE);
			holder.infoll.setBackgroundColor(parent.getResources().getColor(com.valrivel.common.R.color.white));// 用背景颜色形成分层的感觉
			holder.infoll.setVisibility(View.VISIBLE);
			if (item.getType() == 2)// 通知显示 禁止事件和点击
				{
				holder.touxing.setVisibility(View.GONE);
				holder.dianhua.setVisibility(View.GONE);
				holder.dadianhua.setVisibility(View.GONE);
				holder.faxiaoxi.setVisibility(View.GONE);
				holder.xian.setHeight(0);
				holder.xian.setVisibility(View.GONE);
				holder.mingcheng.setBackgroundColor(parent.getResources().getColor(com.valrivel.common.R.color.bg_gray));
			} else {
				try { // 用户信息显示
					// The logged-in user's own row shows only the post line, with no message or
					// dial button.
					if (user.getUserId().equals(item.getNode().getValue())) // 登录人显示内容
						{
						holder.faxiaoxi.setVisibility(View.GONE);
						holder.dadianhua.setVisibility(View.GONE);
						holder.dianhua.setVisibility(View.VISIBLE);
						holder.dianhua.setText(item.getNode().getPost());
					} else// 其他人信息
					{
						holder.faxiaoxi.setVisibility(View.VISIBLE);
						if (TextUtils.isEmpty(item.getNode().getDianhua())) {
							// INVISIBLE rather than GONE keeps the dial button's space, so rows
							// line up when a contact has no phone number.
							holder.dadianhua.setVisibility(View.INVISIBLE);
						} else {
							holder.dadianhua.setVisibility(View.VISIBLE);
						}
						holder.dianhua.setVisibility(View.VISIBLE);
						// With no post on the node, the role name comes from the Friend's type
						// through UserType.getPostByType; the cast expects the node data to be a
						// Friend.
						if (TextUtils.isEmpty(item.getNode().getPost())) {
							Friend userData = (Friend) item.getNode().getData();
							String postName = UserType.getPostByType(userData.getType());
							holder.dianhua.setText(postName);
						} else {
							holder.dianhua.setText(item.getNode().getPost());
						}

					}
					holder.touxing.setVisibility(View.VISIBLE);
					// 头像与点击事件
					if (PictureUtil.isValidPicUrl(item.getNode().getIcon())) {
						imageLoader.displayImage(item.getNode().getIcon(), holder.touxing, headerOptions);
					} else {
						holder.touxing.setImageResource(R.drawable.f_default_header);
					}
					holder.xian.setVisibility(View.VISIBLE);
					// Listeners are bound again on every draw so they capture this row's item
					// rather than a recycled row's.
					UserInfoClickEvn(holder, item);
				} catch (Exception e) {

				}
			}
			// The name's color and text are set for both person kinds after the branch.
			holder.mingcheng.setTextColor(parent.getResources().getColor(R.color.black));
			holder.mingcheng.setText(item.getText());// 姓名
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Binds four handlers: message opens ChatDetailActivity with receiver_id, dial opens the
	 * dialer with a tel: URI of the node's phone, and both name and avatar open the profile.
	 */
	private void UserInfoClickEvn(final ViewHolder holder, final FriendsZhuLiuItem item) {

		try {
			holder.faxiaoxi.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						Intent intent = new Intent(v.getContext(), ChatDetailActivity.class);
						intent.putExtra("receiver_id", item.getNode().getValue());
						v.getContext().startActivity(intent);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			holder.dadianhua.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_DIAL);
						intent.setData(Uri.parse("tel:" + item.getNode().getDianhua()));
						v.getContext().startActivity(intent);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			holder.mingcheng.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showFriendDetail(item, v);
				}
			});

			holder.touxing.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showFriendDetail(item, v);
				}
			});
		} catch (Exception e) {

		}

	}

	/**
	 * Opens FriendProfileActivity with the node value as person_id; the same value serves as
	 * receiver_id for chat.
	 */
	private void showFriendDetail(final FriendsZhuLiuItem item, View v) {
		try {
			Intent intent = new Intent(v.getContext(), FriendProfileActivity.class);
			intent.putExtra("person_id", item.getNode().getValue());
			v.getContext().startActivity(intent);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public int getViewTypeCount() {
		// Three view types match item types 0, 1 and 2, which getItemViewType returns directly, so
		// item types must stay within 0..2.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		return publist.get(position).getFriendsZhuLiuItem().type;
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		// Only header rows, type 1, are pinned by PinnedSectionListView.
		return viewType == 1;
	}

	@Override
	public int getCount() {
		return publist.size();
	}

	@Override
	public Object getItem(int position) {
		return publist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public List<Node> getPublist() {
		return publist;
	}

	public void setPublist(List<Node> publist) {
		this.publist = publist;
	}

	/**
	 * Holds the children of item_friends_tree; header and person views share one holder because
	 * both row kinds use the same layout.
	 */
	static class ViewHolder {
		LinearLayout infoll;
		ImageView touxing;
		LinearLayout lanmull;
		TextView lanmuxian;
		ImageView jiantou;
		TextView lanmutitle;
		TextView mingcheng;
		TextView renshu;
		ImageView faxiaoxi;
		TextView dianhua;
		ImageView dadianhua;
		TextView xian;
		ExpandableListView expandableListView;
		TextView tishi;
	}

}
