/*
 * Shows chat info for one contact. The name from the intent appears at once. A background task
 * then looks the contact up locally, first by parent id and then by id, replaces the name with the
 * stored register name and loads the avatar. Tapping the header opens FriendProfileActivity for
 * the same person_id, and a lazily built progress dialog covers the lookup.
 */
package com.obteria.macyandlarry.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.database.FriendDao;
import com.obteria.macyandlarry.entity.Friend;
import com.obteria.macyandlarry.util.Init;
import com.obteria.macyandlarry.util.LogUtil;
import com.ralrelix.cache.FileCache;
import com.renlavik.eduxin.liaoning.R;

public class FriendProfileChatInfoActivity extends BaseActivity {
	private String personId;
	private String personName;
	private ProgressDialog mProgressDialog;
	private FriendDao friendDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.act_friend_profile_chatinfo);

		if (getIntent().getExtras() != null) {
			personId = getIntent().getExtras().getString("person_id");
			personName = getIntent().getExtras().getString("person_name");
			LogUtil.i("person_id=" + personId + "; person_name=" + personName);
			friendDao = new FriendDao();
			// init needs personId and friendDao, so it runs only after both are set; without
			// extras the screen stays blank.
			init();
		}
	}

	private void init() {
		((TextView) findViewById(R.id.title)).setText("聊天信息");
		((TextView) findViewById(R.id.person_name)).setText(personName);

		findViewById(R.id.header_lay).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(
								FriendProfileChatInfoActivity.this,
								FriendProfileActivity.class);
						intent.putExtra("person_id", personId);
						startActivity(intent);
					}
				});

		findViewById(R.id.add_layout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
					}
				});

		// Its result, when found, overwrites the person_name text set from the intent above.
		new LoadGroupProfileTask().execute();
		ImageButton btnback = (ImageButton) findViewById(R.id.image_btn_left);
		btnback.setVisibility(View.VISIBLE);
		btnback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FriendProfileChatInfoActivity.this.finish();
			}
		});
	}

	protected ProgressDialog showProgressDialog() {
		// The dialog is built once and reused, so repeated calls only show it again.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(FriendProfileChatInfoActivity.this);
			mProgressDialog.setMessage(getString(R.string.waiting));
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCancelable(true);
		}
		mProgressDialog.show();
		return mProgressDialog;
	}

	protected void dismissProgressDialog() {
		try {
			mProgressDialog.dismiss();
		} catch (IllegalArgumentException localIllegalArgumentException) {
		}
	}

	private class LoadGroupProfileTask extends AsyncTask<Void, Void, Friend> {

		private Exception mException;

		@Override
		protected void onPreExecute() {
			showProgressDialog();
		}

		@Override
		protected Friend doInBackground(Void... arg0) {
			Friend f = null;
			try {
				// Runs on a worker thread, so the database reads stay off the UI thread; a
				// parent-id match takes precedence over a direct id match.
				f = friendDao.findFriendByParentId(FriendProfileChatInfoActivity.this, personId);
				if (f == null) {
					f = friendDao.findFriendById(FriendProfileChatInfoActivity.this, personId);
				}
			} catch (Exception e) {
				// Kept so onPostExecute, on the UI thread, can report it; f is null whenever this
				// is set.
				this.mException = e;
			}
			return f;
		}

		@Override
		protected void onPostExecute(Friend fg) {
			dismissProgressDialog();
			if (fg != null) {
				((TextView) findViewById(R.id.person_name))
						.setText(fg.getRegisterName());
				FileCache.getInstance().showPic(
						FriendProfileChatInfoActivity.this,
						((ImageView) findViewById(R.id.person_header)),
						Init.getInstance().getJIEKOU_BASE_URL()
								+ fg.getHeader_image_url(), null);
			} else if (mException != null) {
				Toast.makeText(FriendProfileChatInfoActivity.this, mException.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
	}

}
