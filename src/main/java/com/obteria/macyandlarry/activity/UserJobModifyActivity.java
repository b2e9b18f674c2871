/*
 * Lists the job types handed over by the profile screen, tracks the chosen one by its map key, and
 * saves that key remotely. onCreate reads the list, the current job text, currentPosition and ut
 * from the intent, hands them to JobAdapter, and seeds mapKey from the map at currentPosition.
 * Tapping a row replaces mapKey and moves the adapter's selection. Save sends ut and mapKey
 * through UserApi.modifyUserJob and closes on success. Nothing is stored locally; UserInfoActivity
 * reloads the job through its remote lookup on its next resume.
 */
package com.obteria.macyandlarry.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;

import com.android.volley.Response;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.adapter.JobAdapter;
import com.obteria.macyandlarry.api.user.UserApi;
import com.valrivel.common.exception.DBError;
import com.valrivel.common.http.listener.LocalProcessor;
import com.renlavik.eduxin.liaoning.R;

import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class UserJobModifyActivity extends BaseActivity {

	private JobAdapter myJobAdapter;
	private List<Map<String,String>> jobTypeList;
	private ListView myJobListView;
	private String uerJob;
	private int currentPosition;
	private String mapKey;
	private String ut;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_user_job_modify);
		if (getIntent().getExtras() != null) {
			jobTypeList=  (List<Map<String, String>>) getIntent().getSerializableExtra("jobTypeList");
			uerJob = getIntent().getStringExtra("job");
			// Defaults to 0 when the extra is missing.
			currentPosition = getIntent().getIntExtra("currentPosition", 0);
			ut = getIntent().getStringExtra("ut_job");
		}
		initView();
		myJobAdapter = new JobAdapter(this, uerJob,currentPosition);
		myJobAdapter.setJobList(jobTypeList);
		myJobListView.setAdapter(myJobAdapter);
		// Each map has one key, so this loop leaves mapKey as that key. For an out-of-range
		// position, mapKey stays null until a row is tapped.
		if (currentPosition >= 0 && currentPosition < jobTypeList.size()) {
			for (String key : jobTypeList.get(currentPosition).keySet()) {
				mapKey = key;
			}
		}
		
		for(int i=0;i<jobTypeList.size();i++){
			
		}
		// 添加点击事件  
		myJobListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Each map holds a single entry, so the loop body runs once: mapKey takes that
				// job's key and the adapter highlights the tapped row.
				Map<String, String> itemMap=(Map<String, String>) myJobAdapter.getItem(position);
				Set<Entry<String, String>> set=itemMap.entrySet();
				for (Entry<String, String> entry : set) {
					mapKey=entry.getKey();
					String strval1 = entry.getValue();// 获取map中的value  
					System.out.println("KEY:" + mapKey + "  -->  Value:" + strval1 +"\n");  
					myJobAdapter.changeSelected(position);
				}
			  
			}
			});
	}

	private void initView() {
		super.showBackWithTitle(getResources().getString(R.string.my_job_info));
		myJobListView = (ListView) findViewById(R.id.job_list_view);
		findViewById(R.id.btn_right).setVisibility(View.VISIBLE);
		((Button) findViewById(R.id.btn_right)).setText("保 存");
		((Button) findViewById(R.id.btn_right)).setTextSize(14);
		findViewById(R.id.btn_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				modifyUserJob();
			}
		});
		
	}
	/**
	 * 修改职务
	 */
	private void modifyUserJob() {
		// Sends whatever mapKey holds at the time of saving. Success dismisses the dialog and
		// finishes; errors go to the default error listener.
		showPD(R.string.waiting);
		Response.Listener<String> signListener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				dismissPD();
				finish();
			}
		};
		// save2Local is empty, so the reply is not written to any local store.
		LocalProcessor<String> signLocalProcessor = new LocalProcessor<String>() {
			@Override
			public void save2Local(Context ctx, String response) throws DBError {
			}
		};
		UserApi.modifyUserJob(getContext(), ut,mapKey, signListener, getDefaultErrorListener(),
				signLocalProcessor);
	}
	
}
