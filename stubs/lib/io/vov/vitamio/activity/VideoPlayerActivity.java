// Stand-in for Vitamio's VideoPlayerActivity (the Vitamio player library is served by no registry).
// A video player is a device: this screen decodes nothing. It shows the title and the address it
// is given, "prepares" the media by reading its length (the stand-in server's video files say
// "duration_ms=<n>"; any other media stays unprepared), then plays on the clock from "seekTo"
// while the screen is in front. Like the player it stands for it returns, when it ends (end of
// media) or is left (Back), the result extras playTime (ms played this time), currentTime,
// duration (ms) and ended.
package io.vov.vitamio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoPlayerActivity extends Activity {

    private static final Pattern DURATION = Pattern.compile("duration_ms=(\\d+)");

    private final Handler handler = new Handler(Looper.getMainLooper());
    private TextView stateView;
    private long seekTo;
    /** -1 until prepared */
    private long duration = -1;
    private long played;
    /** uptime when the clock last started, -1 when not running */
    private long runningSince = -1;
    private boolean resumed;
    private boolean done;

    private final Runnable completion = new Runnable() {
        @Override
        public void run() {
            finishWith(true);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String path = getIntent().getStringExtra("path");
        String title = getIntent().getStringExtra("title");
        seekTo = Math.max(0, getIntent().getLongExtra("seekTo", 0L));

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

        stateView = new TextView(this);
        stateView.setTextColor(0xFFCCCCCC);
        stateView.setGravity(Gravity.CENTER);
        stateView.setText("正在加载…");
        root.addView(stateView);

        setContentView(root);

        new Thread(new Runnable() {
            @Override
            public void run() {
                final long ms = readDuration(path);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        prepared(ms);
                    }
                });
            }
        }, "standin-player").start();
    }

    private static long readDuration(String path) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(path).openConnection();
            c.setConnectTimeout(5000);
            c.setReadTimeout(5000);
            try {
                InputStream in = c.getInputStream();
                byte[] head = new byte[256];
                int n = in.read(head);
                Matcher m = DURATION.matcher(new String(head, 0, Math.max(n, 0), "UTF-8"));
                return m.find() ? Long.parseLong(m.group(1)) : -1;
            } finally {
                c.disconnect();
            }
        } catch (Exception e) {
            return -1;
        }
    }

    private void prepared(long ms) {
        if (done) {
            return;
        }
        if (ms <= 0) {
            stateView.setText("无法播放此视频");
            return;
        }
        duration = ms;
        seekTo = Math.min(seekTo, duration);
        if (resumed) {
            startClock();
        }
        showState();
    }

    private void startClock() {
        if (duration < 0 || runningSince >= 0) {
            return;
        }
        runningSince = SystemClock.uptimeMillis();
        handler.postDelayed(completion, duration - position());
    }

    private void stopClock() {
        if (runningSince >= 0) {
            played += SystemClock.uptimeMillis() - runningSince;
            runningSince = -1;
            handler.removeCallbacks(completion);
        }
    }

    private long playedNow() {
        return played + (runningSince >= 0 ? SystemClock.uptimeMillis() - runningSince : 0);
    }

    private long position() {
        return duration < 0 ? seekTo : Math.min(duration, seekTo + playedNow());
    }

    private void showState() {
        stateView.setText(duration < 0 ? "正在加载…" : (position() / 1000) + " / " + (duration / 1000) + " 秒");
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        startClock();
    }

    @Override
    protected void onPause() {
        resumed = false;
        stopClock();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        finishWith(false);
    }

    private void finishWith(boolean ended) {
        if (done) {
            return;
        }
        done = true;
        stopClock();
        long current = ended ? duration : position();
        Intent result = new Intent();
        result.putExtra("playTime", Math.min(played, Math.max(0, current - seekTo)));
        result.putExtra("currentTime", current < 0 ? 0 : current);
        result.putExtra("duration", duration < 0 ? 0 : duration);
        result.putExtra("ended", ended);
        setResult(RESULT_OK, result);
        finish();
    }
}
