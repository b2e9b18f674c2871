/*
 * Lists the templates of one TemplateGroup and returns the chosen text to the caller. onCreate
 * builds the view and adapter first, then reads the group from the "template_group" extra and, if
 * one is present, requests its contents from NoticeApi by group id. Tapping a row shows the text
 * in a dialog whose accept button returns it, and the row's confirm button returns it directly.
 * Both paths finish with RESULT_OK and the text in the "template_content" extra.
 */
package com.obteria.macyandlarry.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.adapter.TemplateContentAdapter;
import com.obteria.macyandlarry.api.message.NoticeApi;
import com.obteria.macyandlarry.entity.TemplateContent;
import com.obteria.macyandlarry.entity.TemplateGroup;
import com.renlavik.eduxin.liaoning.R;

import java.util.ArrayList;
import java.util.List;

public class TemplateContentActivity extends BaseActivity 
{
	private TextView tv_title;
	private ListView msgLV;
	private RelativeLayout emptyView;
	private TemplateContentAdapter tempAdapter;
	/**
	 * Backing list handed to the adapter at creation; responses reach the adapter through setList.
	 */
	private List<TemplateContent> curTemplateList = new ArrayList<TemplateContent>();
	private TemplateGroup group;
	
	private TemplateContentAdapter.TemplateListener tpListener = new TemplateContentAdapter.TemplateListener()
	{
		@Override
		public boolean onContentItemClick(View v)
		{
			// Row taps find the template under the R.id.btn_confrim tag key, while the confirm
			// button carries it as its plain tag.
			final TemplateContent template = (TemplateContent)v.getTag(R.id.btn_confrim);
			DialogInterface.OnClickListener pOkClickListener = new DialogInterface.OnClickListener() 
			{
                public void onClick(DialogInterface dialog, int which) 
                {
                	// TemplateGroupActivity replaces this intent's target class before passing it
                	// on, so only the extra matters here.
                	setResult( RESULT_OK, new Intent( getContext(), TemplateGroupActivity.class ).putExtra("template_content", template.content) );
                	finish();
                }};
                DialogInterface.OnClickListener pCancelClickListener = new DialogInterface.OnClickListener() 
                {
                    public void onClick(DialogInterface dialog, int which) 
                    {
                    	// Cancel and dismiss both call dismissAlert, so closing the dialog either
                    	// way leaves the user on the list.
                    	dismissAlert();
                    }};
                    DialogInterface.OnDismissListener pDismissListener = new DialogInterface.OnDismissListener()
                    {
                        @Override
                        public void onDismiss( DialogInterface pDialog ) 
                        {
                        	dismissAlert();
                        };
                    };
                    showAlertDialog( "模版详情", template.content, "使用本模版", "关闭", pOkClickListener, pCancelClickListener, pDismissListener );
			return true;
		}
		@Override
		public void onContentConfirmClick(View v)
		{
			TemplateContent template = (TemplateContent)v.getTag();
			setResult( RESULT_OK, new Intent( getContext(), TemplateGroupActivity.class ).putExtra("template_content", template.content) );
			finish();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView( R.layout.act_template_content );
		// initView must run before loadData, because the response listener writes into tempAdapter
		// and msgLV.
		initView();
		loadIntent();
		loadData();
	}
	private void loadIntent()
	{
		Bundle bundle = getIntent().getExtras();
		if( bundle != null ) 
		{
			group = (TemplateGroup) bundle.getSerializable( "template_group" );
		}
	}
	private void loadData()
	{
		// With no group in the extras nothing is requested, and the list stays empty.
		if( group != null ) 
		{
			getTemplateContent( group );
		}
	}
	private void getTemplateContent( TemplateGroup pGroup )
	{
		showPD( R.string.waiting );
		Response.Listener<List<TemplateContent>> listener = new Response.Listener<List<TemplateContent>>(){
			@Override
			public void onResponse(List<TemplateContent> response) 
			{
				tempAdapter.setList( response );
				// The empty view is attached only once a response arrives, so the placeholder does
				// not show while loading; an empty response then shows it.
				msgLV.setEmptyView( emptyView );
				dismissPD();
			}};
			
		NoticeApi.getTemplateContent( getContext(), pGroup.id, listener, getDefaultErrorListener() );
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
					TemplateContentActivity.this.finish();
				}
			});
		}
		tv_title = (TextView) findViewById( R.id.title );
		tv_title.setText( "模版详情" );
		msgLV = (ListView) findViewById( R.id.lv_msg );
		emptyView = (RelativeLayout) findViewById( R.id.rl_no_content );
		initRefresh();
	}
	 private void initRefresh()
	 {
		 tempAdapter = new TemplateContentAdapter( getContext(), curTemplateList, tpListener );
		 msgLV.setAdapter( tempAdapter );
		 msgLV.setOnItemClickListener( new AdapterView.OnItemClickListener(){
			 @Override
			 public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			 {
				 // Whole-row taps take the same dialog path as the adapter's own item click.
				 tpListener.onContentItemClick( view );
			 }
		 });
	 }
}
