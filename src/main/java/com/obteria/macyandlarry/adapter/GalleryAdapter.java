/*
 * Supplies one image view per VcomResourse, sized to fill the Gallery and loaded from the
 * resource's path through ImageUtil.
 */
package com.obteria.macyandlarry.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;

import com.obteria.macyandlarry.adapter.base.AdapterBase;
import com.obteria.macyandlarry.entity.VcomResourse;
import com.obteria.macyandlarry.util.ImageUtil;
import com.obteria.macyandlarry.widget.ZommImageView;

public class GalleryAdapter extends AdapterBase<VcomResourse>{

	private Context ctx;
	public GalleryAdapter(Context context){
		this.ctx = context;
	}
	
	@Override
	protected View getExView(int position, View convertView, ViewGroup parent) {
		VcomResourse res = getItem(position);
		String path = res.path;
		// A new view is built on every call, and convertView is not reused.
		final ZommImageView zoom_image_view = new ZommImageView(ctx);
		zoom_image_view.setLayoutParams(new Gallery.LayoutParams(
				Gallery.LayoutParams.MATCH_PARENT,Gallery.LayoutParams.MATCH_PARENT));
		// Tagging with the path lets the callback ignore a bitmap that arrives for a different
		// path.
		zoom_image_view.setTag(path);
		ImageUtil.setThumbnailView(res.path,zoom_image_view, ctx, new ImageUtil.ImageCallback() {
			@Override
			public void loadImage(Bitmap bt, String path) {
				if(bt != null && path.equals(zoom_image_view.getTag())){
					zoom_image_view.setImageBitmap(bt);
				}
			}
		},false);
		return zoom_image_view;
	}

	@Override
	protected void onReachBottom() {
		
	}

}
