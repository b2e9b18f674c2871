/*
 * Shows a contact's profile (avatar, name, signature and mobile number) with dial and send-message
 * actions. The contact comes either as a serialized "friend" extra or from a "person_id" extra
 * resolved by loadFriend. loadFriend tries the signed-in user, then the local friend store, then a
 * network request. Every route ends in init, which fills the views and wires the buttons according
 * to whether the contact is the signed-in user and whether that user has the teacher role.
 */
package com.obteria.macyandlarry.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.api.user.UserApi;
import com.obteria.macyandlarry.database.FriendDao;
import com.obteria.macyandlarry.entity.Friend;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.util.ImgOptionBuilder;
import com.obteria.macyandlarry.util.Init;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renlavik.eduxin.liaoning.R;

public class FriendProfileActivity extends BaseActivity {

	private FriendDao friendDao;
	private String personId;
	private String verifyMessage;
	private Friend friend;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.act_friend_profile);

		if (getIntent().getExtras() != null) {
			// 直接传入的friend对象，没有则按person_id加载
			Friend friend = (Friend) getIntent().getSerializableExtra("friend");
			if (friend != null) {
				init(friend);
			} else {
				// person_id is read, and friendDao created, only on this path; loadFriend relies
				// on both.
				personId = getIntent().getExtras().getString("person_id");
				friendDao = new FriendDao();
				loadFriend();
			}
		}
	}

	private void loadFriend() {
		try {
			User curUser = ProcessUtil.getUser(this);

			// Viewing one's own profile: the Friend is built from the cached user record, so no
			// database or network lookup is needed.
			if (curUser != null && personId.equals(curUser.getUserId())) {
				Friend friend = new Friend();
				friend.setRegisterName(curUser.getRegisterName());
				friend.setRealName(curUser.getRealName());
				friend.setGender(curUser.getGender());
				friend.setHeader_image_url(curUser.getHeader_image_url());
				friend.setMobile(curUser.getMobile());
				friend.setUserId(curUser.getUserId());
				friend.setType(curUser.getType());
				friend.setSign(curUser.getSign());
				init(friend);
			} else {
				Friend f = this.friendDao.findFriendById(this, personId);
				if (f == null) {
					// The waiting dialog is dismissed only in the success listener; failures go to
					// the base class's default error listener.
					this.showPD(R.string.waiting);

					Response.Listener<Friend> friendListener = new Response.Listener<Friend>() {
						@Override
						public void onResponse(Friend response) {
							FriendProfileActivity.this.dismissPD();
							init(response);
						}
					};
					UserApi.getOtherProfie(getContext(), personId,
							friendListener, getDefaultErrorListener(), null);
				} else {
					init(f);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void init(final Friend friend) {
		super.showBackWithTitle(getResources().getString(R.string.detail_info));

		// 是自己则隐藏发消息按钮与电话按钮
		if (ProcessUtil.getUser(this).getUserId().equals(friend.getUserId())) {
			findViewById(R.id.operate_btn).setVisibility(View.GONE);
			findViewById(R.id.phone_button).setVisibility(View.GONE);
			findViewById(R.id.phone_textview_rl).setVisibility(View.VISIBLE);
			findViewById(R.id.phone).setVisibility(View.VISIBLE);
		} else {
			// 当前用户是教师并且不是自己则显示电话按钮和电话
			if (ProcessUtil.getUser(getContext()).getType()
					.equals(Init.getInstance().getRoleTeacher())) {
				findViewById(R.id.phone_button).setVisibility(View.VISIBLE);
				findViewById(R.id.phone_textview_rl).setVisibility(
						View.VISIBLE);
				findViewById(R.id.phone).setVisibility(
						View.VISIBLE);
			} else {
				findViewById(R.id.phone_button).setVisibility(View.GONE);
				findViewById(R.id.blank_line).setVisibility(View.GONE);
				findViewById(R.id.phone_textview_rl).setVisibility(View.GONE);
				findViewById(R.id.phone).setVisibility(View.GONE);
			}
		}

		// The stored header path is relative and is appended to the API base URL; the default
		// avatar is used as placeholder.
		String headerUrl = Init.getInstance().getJIEKOU_BASE_URL()
				+ friend.getHeader_image_url();

		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage(headerUrl,
				(ImageView) findViewById(R.id.header),
				ImgOptionBuilder.getHeaderOptions(R.drawable.f_default_header));

		if (friend.getType().equals(Init.getInstance().getRoleTeacher())) {
			((TextView) findViewById(R.id.register_name)).setText(friend
					.getRealName());
		} else {
			((TextView) findViewById(R.id.register_name)).setText(friend
					.getRealName());
		}

		String phone = "";

		if (friend.getType().equals(Init.getInstance().getRoleTeacher())) {

			phone = friend.getMobile();
		} else {

			phone = friend.getMobile();
		}
		// 设置电话
		((TextView) findViewById(R.id.phone)).setText(phone);

		((TextView) findViewById(R.id.sign)).setText(friend.getSign());
		findViewById(R.id.image_btn_right).setVisibility(View.GONE);

		findViewById(R.id.phone_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							Intent iPhone = new Intent();
							// ACTION_DIAL opens the dialer with the number filled in but does not
							// place the call.
							iPhone.setAction(Intent.ACTION_DIAL);
							if (friend.getType().equals(Init.getInstance().getRoleTeacher())) {
								iPhone.setData(Uri.parse("tel:" + friend.getMobile()));
							} else {
								iPhone.setData(Uri.parse("tel:" + friend.getMobile()));
							}
							startActivity(iPhone);
						} catch (Exception e) {
							Toast.makeText(FriendProfileActivity.this,
									"此机器不支持电话", Toast.LENGTH_SHORT).show();
						}
					}

				});

		((Button) findViewById(R.id.operate_btn)).setText("发消息");
		findViewById(R.id.operate_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String receiverId = friend.getUserId();

						// A null or empty user id means there is no one to address, so no chat is
						// opened.
						if (TextUtils.isEmpty(receiverId)) {
							showToast("接受者信息不存在");
						} else {
							Intent intent = new Intent(FriendProfileActivity.this,
									ChatDetailActivity.class);
							intent.putExtra("receiver_id", receiverId);
							startActivity(intent);
							// Finishing swaps this profile for the chat screen, so Back from the
							// chat does not return here.
							finish();
						}
					}
				});
	}

}
