// Stand-in for Vitamio's VideoPlayerActivity (the Vitamio player library is served by no registry).
// A video player is a device: this screen only shows the title and the URL it was given and plays
// nothing. It sets no result, so callers see "no activity result" and upload no play time.
package io.vov.vitamio.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class VideoPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra("path");
        String title = getIntent().getStringExtra("title");

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundColor(0xFF000000);

        TextView titleView = new TextView(this);
        titleView.setTextColor(0xFFFFFFFF);
        titleView.setTextSize(18);
        titleView.setGravity(Gravity.CENTER);
        titleView.setText(title == null ? "" : title);
        root.addView(titleView);

        TextView pathView = new TextView(this);
        pathView.setTextColor(0xFFCCCCCC);
        pathView.setGravity(Gravity.CENTER);
        pathView.setText(path == null ? "" : path);
        root.addView(pathView);

        setContentView(root);
    }
}
