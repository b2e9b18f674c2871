/*
 * Caches the child views of a list row so that repeated lookups skip findViewById.
 */
package com.obteria.macyandlarry.util;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

public class ViewHolder{
	
	public static <T extends View> T get(View converview,
										int childId) {
			// The cache lives in the row view's tag, so the tag must be unset or already this
			// SparseArray; any other tag object fails the cast.
			SparseArray<View> viewHolder = (SparseArray<View>) converview.getTag();
			if (viewHolder == null) {
				viewHolder = new SparseArray<View>();
				converview.setTag(viewHolder);
			}
			View childView = viewHolder.get(childId);
			if (childView == null) {
				childView = converview.findViewById(childId);
				viewHolder.put(childId, childView);
			}
			return (T) childView;
	}
	
	public  View getView(int position, View convertView, ViewGroup parent){
		return convertView;
	}

	
	
}
