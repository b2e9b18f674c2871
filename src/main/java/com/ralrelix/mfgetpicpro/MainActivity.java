/*
 * Shows the about layout, then uses FileCache on one fixed image URL: it gets a path for that URL,
 * makes sure a file nested under that path exists, calls deleteAllFile, and finally calls showPic
 * on a view. The callback passed to showPic only prints the path it receives. Each step runs in
 * order inside onCreate on the UI thread.
 */
package com.ralrelix.mfgetpicpro;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.widget.ImageView;

import com.ralrelix.cache.FileCache;
import com.renlavik.eduxin.liaoning.R;

import java.io.File;
import java.io.IOException;

public class MainActivity extends Activity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		
		// Passed to showPic below; its only effect is to print the path it receives with a fixed
		// prefix.
		final FileCache.MfCallBack mfcallback=new FileCache.MfCallBack() {

			@Override
			public void loadOk(String path) {
				 System.out.println("sogood:"+path);
			}


		};
		
		
	String filepath= 	FileCache.getInstance().getFileAllPathByUrlstr(this,  "http://img.example:80/cache/user_header_images/user_70001_80000/header_71813.png?v=7", "");
	
	File imageFile_=new File(  filepath+"/obteria/g_.jpg");
	
	if(!imageFile_.exists())
	{
		try {
			// The parent directories must be created first, because createNewFile throws
			// IOException when its parent directory is missing.
			imageFile_.getParentFile().mkdirs();
			imageFile_.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}
	
	
	FileCache.getInstance().deleteAllFile(this);
	
	FileCache.getInstance().showPic(this, (ImageView) findViewById(R.string.button_cancel_download),  "http://img.example:80/cache/user_header_images/user_70001_80000/header_71813.png?v=7", "",mfcallback);


	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(com.valrivel.common.widget.R.style.AppBaseTheme, menu);
		return true;
	}

}
