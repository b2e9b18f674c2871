/*
 * Shows each TemplateContent as a numbered row with a confirm button, and hands button taps to the
 * TemplateListener given at construction. The template is attached as a tag on both the row (under
 * the btn_confrim id key) and the button, so the listener can read it back from the clicked view.
 * onContentItemClick is not called anywhere in this adapter.
 */
package com.obteria.macyandlarry.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obteria.macyandlarry.entity.TemplateContent;
import com.obteria.macyandlarry.util.ViewHolder;
import com.valrivel.common.adapter.BaseListAdapter;
import com.renlavik.eduxin.liaoning.R;

import java.util.List;

public class TemplateContentAdapter extends BaseListAdapter<TemplateContent> {
	
	
	private TemplateListener mtpListener;
	
	public TemplateContentAdapter(Context context, List<TemplateContent> list,TemplateListener tpListener) {
		super(context, list);
		this.mtpListener = tpListener;
	}

	@Override
	protected View bindView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView = this.mInflater.inflate(R.layout.item_template_content, null);
		}
		TemplateContent template = (TemplateContent) getItem(position);
		TextView tv_content = (TextView) ViewHolder.get(convertView, R.id.tv_content);
		// Position is zero-based, so the first row reads "1、" followed by its content, the second
		// "2、", and so on.
		tv_content.setText((position+1)+"、"+template.content);
		Button btn_confrim = (Button) ViewHolder.get(convertView, R.id.btn_confrim);
		// The tags are reset on every bind, so a recycled row always carries the template for its
		// current position rather than an earlier one.
		convertView.setTag(R.id.btn_confrim,template);
		btn_confrim.setTag(template);
		btn_confrim.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				// With a null listener the button still gets a click handler, but a tap does
				// nothing.
				if(mtpListener!=null){
					mtpListener.onContentConfirmClick(v);
				}
			}
		});
		return convertView;
	}
	
	public interface TemplateListener{
		 boolean onContentItemClick(View convertView);
		 void onContentConfirmClick(View convertView);
	}

}
