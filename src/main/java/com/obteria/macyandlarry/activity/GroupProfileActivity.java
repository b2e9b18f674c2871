/*
 * Shows one person's profile, taken either from a Friend passed in the intent or found by a
 * "person_id" extra. A lookup by id tries, in order, the logged-in user from ProcessUtil, the
 * local FriendDao, and the server through UserApi. Whichever source answers passes its Friend to
 * init, which fills the views and picks which phone controls to show. The dial button asks for the
 * dial permission through RxPermissions before opening the dialer, and the message button opens
 * ChatDetailActivity. The friend field is the shared state: init sets it and dail reads its mobile
 * number.
 */
package com.obteria.macyandlarry.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.api.user.UserApi;
import com.obteria.macyandlarry.config.PERMISSIONS;
import com.obteria.macyandlarry.database.FriendDao;
import com.obteria.macyandlarry.entity.Friend;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.util.ImgOptionBuilder;
import com.obteria.macyandlarry.util.Init;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrivel.common.permission.RxPermissions;
import com.valrivel.common.utils.LogUtil;
import com.renlavik.eduxin.liaoning.R;

import rx.functions.Action1;

public class GroupProfileActivity extends BaseActivity
{
    /**
     * Profile last passed to init; dail reads its mobile number, so dialing only works after init
     * has run.
     */
    private Friend friend;

    private FriendDao friendDao;

    /**
     * Set only when the intent carries no Friend extra; loadFriend compares it with the current
     * user id and uses it as the lookup key.
     */
    private String personId;

    private String verifyMessage;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_friend_profile);
        // With no extras at all, nothing is loaded and the views keep their layout defaults.
        if(getIntent().getExtras()!=null){
            Friend friend = (Friend)getIntent().getSerializableExtra("friend");
            if(friend !=null){
                init(friend);

            } else {
                personId = getIntent().getExtras().getString("person_id");


                // Created only on the lookup-by-id path, because loadFriend is its only user.
                friendDao = new FriendDao();
                loadFriend();
            }
        }
    }

    /**
     * Resolves personId to a Friend without a network call when possible, and calls init at once
     * for local hits or later from the server response.
     */
    private void loadFriend() {
        try {
            // 先判断是不是自己，如果是自己则直接从缓存获取用户信息，不请求服务器

            User curUser = ProcessUtil.getUser(this);
            // When the id is the viewer's own, a Friend is built from the cached User by copying
            // eight fields, so the server is never asked for the viewer's own profile.
            if(curUser!=null&&personId.equals(curUser.getUserId())){
                Friend f = new Friend();
                f.setRegisterName(curUser.getRegisterName());
                f.setRealName(curUser.getRealName());
                f.setGender(curUser.getGender());
                f.setHeader_image_url(curUser.getHeader_image_url());
                f.setMobile(curUser.getMobile());
                f.setUserId(curUser.getUserId());
                f.setType(curUser.getType());
                f.setSign(curUser.getSign());
                init(f);
            } else {
                // 先从本地获取获取好友信息，如果不存在再从服务器获取

                Friend f = friendDao.findFriendById(this, personId);
                if(f ==null) {
                    // The progress dialog appears only on the server path, and onResponse
                    // dismisses it before filling the views.
                    showPD(R.string.waiting);
                    Response.Listener<Friend> friendListener = new Response.Listener<Friend>() {

                        @Override
                        public void onResponse(Friend response) {
                            dismissPD();
                            init(response);
                        }
                    };
                    UserApi.getOtherProfie(getContext(), personId, friendListener, getDefaultErrorListener(),
                            null);


                } else {
                    init(f);
                }

            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    private void init(final Friend friend){
        // 保存当前显示的用户，供拨号使用
        this.friend = friend;
        ImageButton ib_return = (ImageButton)findViewById(R.id.image_btn_left);

        if(ib_return!=null) {
            ib_return.setVisibility(View.VISIBLE);
            ib_return.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GroupProfileActivity.this.finish();
                }

            });
        }


        // Three cases. On the viewer's own profile the message and call buttons are hidden but the
        // number is shown. If the viewer (not the profile owner) is a teacher, the call button and
        // number are shown. Otherwise the call button, the blank line and the number row are all
        // hidden.
        if (ProcessUtil.getUser(this).getUserId().equals(friend.getUserId())) {

            findViewById(R.id.operate_btn).setVisibility(View.GONE);
            findViewById(R.id.phone_button).setVisibility(View.GONE);


            findViewById(R.id.phone_textview_rl).setVisibility(View.VISIBLE);
            findViewById(R.id.phone).setVisibility(View.VISIBLE);

        } else if (ProcessUtil.getUser(getContext()).getType().equals(Init.getInstance().getRoleTeacher())) { /*对方*/


            findViewById(R.id.phone_button).setVisibility(View.VISIBLE);
            findViewById(R.id.phone_textview_rl).setVisibility(View.VISIBLE);
            findViewById(R.id.phone).setVisibility(View.VISIBLE);

        } else {
            findViewById(R.id.phone_button).setVisibility(View.GONE);
            findViewById(R.id.blank_line).setVisibility(View.GONE);
            findViewById(R.id.phone_textview_rl).setVisibility(View.GONE);
            findViewById(R.id.phone).setVisibility(View.GONE);
        }


        ((TextView)findViewById(R.id.title)).setText(getResources().getString(R.string.detail_info));

        // The header path from Friend is relative and is appended to the API base URL;
        // f_default_header is used as the placeholder.
        String url = Init.getInstance().getJIEKOU_BASE_URL() + friend.getHeader_image_url();
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage(url, (ImageView)findViewById(R.id.header), ImgOptionBuilder.getHeaderOptions(R.drawable.f_default_header));


        if (friend.getType().equals(Init.getInstance().getRoleTeacher())) {
            ((TextView)findViewById(R.id.register_name)).setText(friend.getRealName());
        } else {
            ((TextView)findViewById(R.id.register_name)).setText(friend.getRealName());


        }


        String text = null;
        if (friend.getType().equals(Init.getInstance().getRoleTeacher())) {
            text = friend.getMobile();
        } else {
            text = friend.getMobile();
        }
        ((TextView)findViewById(R.id.phone)).setText(text);


        ((TextView)findViewById(R.id.sign)).setText(friend.getSign());
        findViewById(R.id.image_btn_right).setVisibility(View.GONE);




        // The listener is attached in every case, but it can only fire when the case above left
        // phone_button visible.
        findViewById(R.id.phone_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                processDial();
            }
        });

        Button btn_operate = ((Button)findViewById(R.id.operate_btn));
        btn_operate.setText("发消息");
        findViewById(R.id.operate_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                String receiverId = friend.getUserId();
                // An empty or null receiver id shows a toast and keeps this screen open.
                if(TextUtils.isEmpty(receiverId)) {
                    showToast("接受者信息不存在");
                } else {
                    Intent intent  = new Intent(GroupProfileActivity.this, ChatDetailActivity.class);
                    intent.putExtra("receiver_id", receiverId);
                    startActivity(intent);
                    // Finishing here removes the profile from the back stack, so going back from
                    // the chat skips this screen.
                    finish();
                }

            }
        });
    }

    /**
     * 拨打电话
     */
    private void processDial() {

        // The permission prompt may be shown asynchronously, and dail runs only inside the
        // callback once the result arrives.
        RxPermissions.getInstance(getContext())
                .request(PERMISSIONS.DIAL)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        // RxPermissions emits true only when every requested permission is
                        // granted; a partial grant takes the refusal branch.
                        if (granted) {

                            LogUtil.d("所有权限允许");

                            dail();



                        } else {
                            LogUtil.e("部分权限拒绝");
                            Toast.makeText(getContext(), R.string.permission_dail_refuse, Toast.LENGTH_SHORT).show();
                        }

                    }
                });
    }
    /**
     * ACTION_DIAL only opens the dialer with "tel:" plus the mobile number filled in, and places
     * no call itself; if no app can handle it, the exception is caught and a toast is shown.
     */
    private void dail() {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + friend.getMobile()));
            startActivity(intent);
        } catch (Exception e) {

            Toast.makeText(this, "此机器不支持电话", Toast.LENGTH_SHORT).show();
        }

    }
}
