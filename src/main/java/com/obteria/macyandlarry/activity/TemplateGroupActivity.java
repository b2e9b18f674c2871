/*
 * Shows template groups in an expandable list and relays a chosen template back to its own caller.
 * The groups are fetched from NoticeApi once in onCreate and appended to the adapter's backing
 * list. Clicking a child starts TemplateContentActivity with that child as the "template_group"
 * extra. An OK result carrying data is retargeted to SendNoticeActivity and returned as this
 * activity's result, and then this screen closes.
 */
package com.obteria.macyandlarry.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.adapter.TemplateGroupAdapter;
import com.obteria.macyandlarry.api.message.NoticeApi;
import com.obteria.macyandlarry.entity.TemplateGroup;
import com.renlavik.eduxin.liaoning.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 模版分组列表
 * */
public class TemplateGroupActivity extends BaseActivity implements ExpandableListView.OnChildClickListener 
{
	/**
	 * Request code for TemplateContentActivity; onActivityResult ignores results with any other
	 * code.
	 */
	private static final int REQUES_CONTENT = 0;
	private TextView tv_title;
	private ExpandableListView msgLV;
	private RelativeLayout emptyView;
	private TemplateGroupAdapter tempAdapter;
	private List<TemplateGroup> curTemplateList = new ArrayList<TemplateGroup>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView( R.layout.act_template_group );
		initView();
		loadData();
	}
	private void loadData()
	{
		getTemplateGroup();
	}
	private void getTemplateGroup()
	{
		showPD( R.string.waiting );
		Response.Listener<List<TemplateGroup>> listener = new Response.Listener<List<TemplateGroup>>(){
			@Override
			public void onResponse(List<TemplateGroup> response) 
			{
				// Groups are appended, not replaced. An empty response adds nothing, and the empty
				// view attached just after it shows.
				curTemplateList.addAll( response );
				tempAdapter.notifyDataSetChanged();
				dismissPD();
				msgLV.setEmptyView( emptyView );
			}};
			
		NoticeApi.getTemplateGroup( getContext(), listener, getDefaultErrorListener() );
	}
	private void initView() 
	{
		ImageButton returnButton = (ImageButton) findViewById( R.id.image_btn_left );
		if (returnButton != null) 
		{
			returnButton.setVisibility( View.VISIBLE );
			returnButton.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					TemplateGroupActivity.this.finish();
				}
			});
		}
		tv_title = (TextView) findViewById( R.id.title );
		tv_title.setText( "模版" );
		msgLV = (ExpandableListView) findViewById( R.id.msg_list );
		emptyView = (RelativeLayout) findViewById( R.id.rl_no_content );
		initRefresh();
	}
	 private void initRefresh()
	 {
		 // Passing null removes the default expand indicator.
		 msgLV.setGroupIndicator( null );
		 tempAdapter = new TemplateGroupAdapter( getContext(), curTemplateList );
		 msgLV.setAdapter( tempAdapter );
		 msgLV.setOnChildClickListener( this );
	 }
	 @Override
	 public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
	 {
		 Bundle pBundle = new Bundle();
		 // A child entry is itself a TemplateGroup, which is why it can be passed on as the group
		 // whose contents get listed.
		 TemplateGroup group = (TemplateGroup) tempAdapter.getChild( groupPosition, childPosition );
		 pBundle.putSerializable( "template_group", group );
		 Intent intent = new Intent( getContext(), TemplateContentActivity.class );
		 intent.putExtras( pBundle );
		 startActivityForResult( intent, REQUES_CONTENT );
		 // Returning false reports the click as not handled.
		 return false;
	 }
	 
	 @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		if( requestCode == REQUES_CONTENT && resultCode == RESULT_OK && data != null )
		{
			// The same intent, still holding the "template_content" extra, is retargeted and
			// passed up, so the caller gets the text without this screen reading it.
			data.setClass( getContext(), SendNoticeActivity.class );
			setResult( RESULT_OK, data );
			finish();
		}
	 }
}
