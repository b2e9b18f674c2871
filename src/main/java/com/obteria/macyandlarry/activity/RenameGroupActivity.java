/*
 * Renames a group chat. The group id and current name arrive as extras, the user edits the name,
 * and on save GroupApi sends it to the server. On a successful response the new name is written to
 * the local GroupDao and returned to the caller as the activity result before the screen closes.
 */
package com.obteria.macyandlarry.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.android.volley.Response;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.api.group.GroupApi;
import com.obteria.macyandlarry.database.GroupDao;
import com.obteria.macyandlarry.entity.CodeMessage;
import com.renlavik.eduxin.liaoning.R;

/**
 * 群组聊天重新命名
 */
public class RenameGroupActivity extends BaseActivity {
	private EditText editText;
	private String groupId;
	private String groupName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_rename_group);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		// Without extras init never runs, so neither the text field nor the save button is set up.
		if (getIntent().getExtras() != null) {
			groupId = getIntent().getExtras().getString("group_id");
			groupName = getIntent().getExtras().getString("group_name");
			init();
		}
	}

	private void init() {
		editText = (EditText) findViewById(R.id.name_edit_text);
		// Input is capped at 20 characters. The filter also applies to the setText below, so a
		// longer current name is cut.
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
		editText.setText(groupName);
		// Selecting the whole name lets the first keystroke replace it. The catch covers a null
		// name, or one longer than the filtered text, where setSelection throws.
		try {
			if (groupName.length() > 0) {
				editText.setSelection(0, groupName.length());
			}
		} catch (Exception e) {
            e.printStackTrace();
		}
		findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (TextUtils.isEmpty(editText.getText())) {
					editText.setError("名字不能为空");
				} else {
					renameGroup(editText.getText().toString().trim());
				}

			}
		});

	}

	/**
	 * 重命名群组
	 */
	private void renameGroup(final String group_name) {
		// The progress dialog stays up until a response arrives. Errors go to the base class's
		// default listener.
		showPD(R.string.waiting);

		Response.ErrorListener defaultErrorListener = getDefaultErrorListener();

		Response.Listener<CodeMessage> renameListener = new Response.Listener<CodeMessage>() {
			@Override
			public void onResponse(CodeMessage response) {
				try {
					dismissPD();
					showToast(response.getMessage());

					Intent intent = new Intent(RenameGroupActivity.this,GroupProfileChatInfoActivity.class);
					intent.putExtra("groupId",groupId);
					intent.putExtra("new_name",group_name);
					// The local group record is updated only after the server accepted the name.
					new GroupDao().update(getContext(),groupId, group_name);
					// The caller reads "groupId" and "new_name" from the returned intent; result
					// code 0 is passed as is.
					setResult(0, intent);
					finish();

				} catch (Exception e) {
					// On any failure here only the dialog closes; the activity stays open and no
					// result is set.
					dismissPD();
				}
			}
		};

		GroupApi.renameGroup(getContext(),groupId, group_name, renameListener, defaultErrorListener);
	}
}
