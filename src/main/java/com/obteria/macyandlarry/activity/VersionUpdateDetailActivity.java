/*
 * Checks whether a newer app version is available and, if so, shows its release page and lets the
 * user download and open the package. onCreate reads the UxinVersion extra and compares its
 * version number with the installed one from UxinVersionService. Only when they differ does it
 * wire the button and the web view. A background thread streams the file to a local path built
 * from the URL's last segment. That thread posts snapshot DownloadEntity messages to a main-thread
 * Handler, which updates the button text and, on completion, launches a package-install view
 * intent; the fileSize field is shared by both threads.
 */
package com.obteria.macyandlarry.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.obteria.business.UxinVersionService;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.entity.UxinVersion;
import com.obteria.macyandlarry.util.DownloadEntity;
import com.obteria.macyandlarry.util.FileUtil;
import com.obteria.macyandlarry.util.StringUtil;
import com.renlavik.eduxin.liaoning.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class VersionUpdateDetailActivity extends BaseActivity {
    private static final String TAG = "XiTongTuiJianActivity";
    private WebView webview;
    // 初始准备
    private static final int DOWNLOAD_PREPARE = 0;
    // 下载中
    private static final int DOWNLOAD_WORK = 1;
    // 下载完成
    private static final int DOWNLOAD_OK = 2;
    // 下载失败
    private static final int DOWNLOAD_ERROR = 3;
    /**
     * Content length in bytes, written by the download thread and read by the handler to compute
     * percentages; while it is 0, progress messages leave the button text unchanged.
     */
    int fileSize = 0;
    private Context context;
    private Button button_lijigengxin;
    private String version_no;
    private UxinVersion uxinVersion;

    /**
     * 处理下载各种状态
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            DownloadEntity entity = null;
            // A message whose obj is not a DownloadEntity makes the cast throw; the exception is
            // swallowed, entity stays null, and only the superclass handling runs.
            try {
                entity = (DownloadEntity) msg.obj;
            } catch (Exception e) {
            }
            if (entity != null) {
                switch (entity.getCaozuo()) {
                    case DOWNLOAD_PREPARE: {
                        button_lijigengxin.setText("正在下载");
                        break;
                    }
                    case DOWNLOAD_WORK: {
                        if (fileSize > 0) {
                            // The count is multiplied as a long before dividing, so large byte
                            // counts do not overflow int. For example, 512000 bytes of 1024000
                            // gives 51200000 / 1024000 = 50. The result is clamped at 100 in case
                            // more bytes arrive than the reported length.
                            int res = (int) (entity.getXiazaichangdu() * 100L / fileSize);
                            if (res > 100) {
                                res = 100;
                            }
                            button_lijigengxin.setText("已下载：" + res + "%");
                        }
                        break;
                    }
                    case DOWNLOAD_OK: {
                        entity.setXiazaichangdu(0);
                        // Resetting fileSize makes any progress message handled after this one
                        // leave the "下载完成" text alone.
                        fileSize = 0;
                        button_lijigengxin.setText("下载完成");
                        try {
                            // For this message the url field already holds the local path. getPath
                            // takes its last segment again and rebuilds the same path, as long as
                            // FileUtil.setMkdir returns the same directory.
                            openwenjian(getPath(entity.getDownloadurl()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case DOWNLOAD_ERROR: {
                        button_lijigengxin.setText("下载失败，请重试");
                        break;
                    }
                }
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.version_update_detail);
        setTitle("新版更新");
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        button_lijigengxin = (Button) findViewById(R.id.button_lijigengxin);
        // Without extras, the button keeps its layout state and gets no click listener.
        if (getIntent().getExtras() != null) {
            uxinVersion = (UxinVersion) getIntent().getExtras().get("uxinVersion");
            version_no = uxinVersion.getVersion_no();


            String curSetVersionNo = new UxinVersionService().getSetupVersionString(context);

            // 服务器版本和客户端版本一致
            if (version_no != null && version_no.equals(curSetVersionNo)) {
                ((TextView) findViewById(R.id.version_tip)).setText("暂无新版本，当前版本:" + version_no);
                button_lijigengxin.setEnabled(false);
            } else {
                ((TextView) findViewById(R.id.version_tip)).setText("已有新版本：" + version_no);
                button_lijigengxin.setEnabled(true);
                showweb();
            }
        }
    }

    /**
     * 显示网页信息 更新
     */
    private void showweb() {
        button_lijigengxin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (uxinVersion == null) {
                    Toast.makeText(VersionUpdateDetailActivity.this, "检查失败，请稍候重试...", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    // Backslashes become forward slashes, so URL parsing and getPath's split on
                    // the last "/" both work.
                    String downloadurl = uxinVersion.getDownload_url().replaceAll("\\\\", "/");
                    downloadFile(downloadurl);
                }
            }
        });

        webview = (WebView) findViewById(R.id.webview);
        // The release page is loaded only when a version object was passed in.
        if (uxinVersion != null) {
            String weburl = uxinVersion.getRelease_url();
            webview.loadUrl(weburl); // 加载url
        }
    }

    /**
     * 下载apk文件
     */
    private void downloadFile(final String downloadurl) {
        button_lijigengxin.setText("正在下载");
        new Thread() {
            public void run() {
                // 先开始
                DownloadEntity entity = new DownloadEntity();
                entity.setDownloadurl(downloadurl);
                try {
                    // 建立文件路径对象URL
                    URL u = new URL(entity.getDownloadurl());
                    // 打开连接
                    URLConnection conn = u.openConnection();
                    // Asking for identity encoding keeps the response uncompressed, so
                    // getContentLength can match the bytes actually read rather than a compressed
                    // size or -1.
                    conn.setRequestProperty("Accept-Encoding", "identity");
                    conn.connect();
                    InputStream is = conn.getInputStream();// 读入流到本地
                    // 快开始了
                    fileSize = conn.getContentLength(); // 获得大小
                    // getContentLength returns -1 when the length is unknown, so such downloads
                    // report failure before any local file is created.
                    if (fileSize < 1 || is == null) {
                        entity.setCaozuo(DOWNLOAD_ERROR);
                        sendMessage(entity);
                    } else {
                        entity.setCaozuo(DOWNLOAD_PREPARE);
                        entity.setXiazaichangdu(0);
                        sendMessage(entity);
                        FileOutputStream fos = new FileOutputStream(getPath(entity.getDownloadurl()));// 写入文件流到本地文件
                        // 开始下载
                        byte[] bytes = new byte[1024]; // 声明字节数组
                        int len = 0; // 声明长度
                        while ((len = is.read(bytes)) != -1) { // 读入流未读完时循环
                            fos.write(bytes, 0, len); // 循环输出字节到文件
                            // The running byte total grows by each chunk of up to 1024 bytes, and
                            // a progress message is sent after every chunk.
                            entity.setXiazaichangdu(StringUtil.parseInt(entity.getXiazaichangdu()) + len);
                            entity.setCaozuo(DOWNLOAD_WORK);
                            sendMessage(entity);
                        }
                        is.close(); // 关闭输入流
                        fos.close();// 关闭写文件流
                        // From here on, the url field carries the local file path, which the
                        // DOWNLOAD_OK handler uses to open the file.
                        entity.setDownloadurl(getPath(entity.getDownloadurl()));// 写入本地下载文件名称和路径
                        entity.setCaozuo(DOWNLOAD_OK);
                        sendMessage(entity);
                    }
                } catch (Exception e) {
                    // Any failure in connecting, reading or writing ends the thread with a single
                    // error message.
                    entity.setCaozuo(DOWNLOAD_ERROR);
                    sendMessage(entity);
                    e.printStackTrace(); // 打印异常消息
                }
            }
        }.start();
    }

    /**
     * 发送信息到handler
     *
     * @param entity
     */
    private void sendMessage(DownloadEntity entity) {
        try {
            // Message.obtain takes a message from the shared pool instead of allocating a new one.
            Message message = Message.obtain();
            // 发送当时的状态：下载线程接着改 entity，处理晚到的消息若读同一个对象，每条都当成"下载完成"而多次打开安装
            DownloadEntity state = new DownloadEntity();
            state.setCaozuo(entity.getCaozuo());
            state.setXiazaichangdu(entity.getXiazaichangdu());
            state.setDownloadurl(entity.getDownloadurl());
            message.obj = state;
            handler.sendMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取本地文件路径
     */
    private String getPath(String url) throws IOException {
        // 本地存储位置
        String path = FileUtil.setMkdir(this) + File.separator
                + url.substring(url.lastIndexOf("/") + 1);
        return path;
    }

    /**
     * 打开文件
     *
     * @param downloadurl
     */
    private void openwenjian(String downloadurl) {
        try {
            // A null or empty path shows a prompt instead of starting an activity.
            if (downloadurl == null || downloadurl.equals("")) {
                Toast.makeText(this, "请下载", Toast.LENGTH_SHORT).show();
            } else {
                // The Android package-archive MIME type routes the file to the system installer.
                Intent intent1 = getOpenWenJianIntent(downloadurl, "application/vnd.android.package-archive");
                startActivity(intent1);
            }
        } catch (Exception e) {
            // Failures to start the activity, such as no matching handler, are only logged.
            e.printStackTrace();
        }
    }

    /**
     * 以意图方式打开文件
     *
     * @param filepath
     * @param filetype
     * @return
     */
    private Intent getOpenWenJianIntent(String filepath, String filetype) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.DEFAULT");
        // The new-task flag lets the intent be started from a non-activity context as well.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The data URI points directly at the downloaded local file.
        Uri uri = Uri.fromFile(new File(filepath));
        intent.setDataAndType(uri, filetype);
        return intent;
    }
}
