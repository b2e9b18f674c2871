package com.valrivel.common.downloadmanager;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the download-provider library (no registry serves it): a small in-process queue.
 * 下载管理：登记下载请求，在后台线程里用 HTTP 下载到目标文件，可暂停、继续、重新下载、删除；
 * 下载记录用 query 按状态或 id 查询，得到的 Cursor 在记录变化时收到内容变化通知。
 * 记录保存在进程内(所有实例共用)，下载由一个后台线程依次执行。
 */
public class DownloadManager {

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_DESCRIPTION = "description";
    public static final String COLUMN_URI = "uri";
    public static final String COLUMN_MEDIA_TYPE = "media_type";
    public static final String COLUMN_TOTAL_SIZE_BYTES = "total_size";
    public static final String COLUMN_LOCAL_URI = "local_uri";
    public static final String COLUMN_STATUS = "status";
    public static final String COLUMN_REASON = "reason";
    public static final String COLUMN_BYTES_DOWNLOADED_SO_FAR = "bytes_so_far";

    public static final int STATUS_PENDING = 1 << 0;
    public static final int STATUS_RUNNING = 1 << 1;
    public static final int STATUS_PAUSED = 1 << 2;
    public static final int STATUS_SUCCESSFUL = 1 << 3;
    public static final int STATUS_FAILED = 1 << 4;

    public static final int ERROR_UNKNOWN = 1000;
    public static final int ERROR_FILE_ERROR = 1001;
    public static final int ERROR_UNHANDLED_HTTP_CODE = 1002;
    public static final int PAUSED_BY_APP = 5;

    /** 下载记录变化时通知的地址 */
    public static final Uri CONTENT_URI = Uri.parse("content://downloads/my_downloads");

    private static final String[] COLUMNS = {COLUMN_ID, COLUMN_TITLE, COLUMN_DESCRIPTION, COLUMN_URI,
            COLUMN_MEDIA_TYPE, COLUMN_TOTAL_SIZE_BYTES, COLUMN_LOCAL_URI, COLUMN_STATUS, COLUMN_REASON,
            COLUMN_BYTES_DOWNLOADED_SO_FAR};

    /** 一条下载记录 */
    static class Row {
        long id;
        Request request;
        File file;
        int status = STATUS_PENDING;
        int reason;
        long total = -1;
        long done;
        volatile boolean stop;
    }

    private static final List<Row> sRows = new ArrayList<Row>();
    private static final ExecutorService sWorker = Executors.newSingleThreadExecutor();
    private static long sNextId = 1;

    private final ContentResolver mResolver;
    private final String mPackageName;

    public DownloadManager(ContentResolver resolver, String packageName) {
        mResolver = resolver;
        mPackageName = packageName;
    }

    /**
     * 下载请求
     */
    public static class Request {
        public static final int NETWORK_MOBILE = 1 << 0;
        public static final int NETWORK_WIFI = 1 << 1;

        private final Uri mUri;
        private File mDestination;
        private CharSequence mTitle;
        private CharSequence mDescription;
        private String mMimeType;
        private int mAllowedNetworkTypes = ~0;
        private boolean mRoamingAllowed = true;
        private boolean mShowNotification = true;
        private boolean mVisibleInDownloadsUi = true;

        public Request(Uri uri) {
            if (uri == null) {
                throw new NullPointerException();
            }
            mUri = uri;
        }

        /** 下载到外部存储公共目录 dirType 下的 subPath */
        public Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            File dir = Environment.getExternalStoragePublicDirectory(dirType);
            mDestination = new File(dir, subPath);
            return this;
        }

        public Request setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        public Request setDescription(CharSequence description) {
            mDescription = description;
            return this;
        }

        public Request setMimeType(String mimeType) {
            mMimeType = mimeType;
            return this;
        }

        public Request setAllowedNetworkTypes(int flags) {
            mAllowedNetworkTypes = flags;
            return this;
        }

        public Request setAllowedOverRoaming(boolean allowed) {
            mRoamingAllowed = allowed;
            return this;
        }

        public Request setShowRunningNotification(boolean show) {
            mShowNotification = show;
            return this;
        }

        public Request setVisibleInDownloadsUi(boolean isVisible) {
            mVisibleInDownloadsUi = isVisible;
            return this;
        }
    }

    /**
     * 查询条件：按 id、按状态(状态位可以组合)
     */
    public static class Query {
        private long mId = -1;
        private int mStatusFlags = 0;

        public Query setFilterById(long id) {
            mId = id;
            return this;
        }

        public Query setFilterByStatus(int flags) {
            mStatusFlags = flags;
            return this;
        }

        boolean matches(Row row) {
            if (mId != -1 && row.id != mId) {
                return false;
            }
            return mStatusFlags == 0 || (row.status & mStatusFlags) != 0;
        }
    }

    /**
     * 登记一个下载并排队执行
     *
     * @return 下载 id
     */
    public long enqueue(Request request) {
        Row row = new Row();
        row.request = request;
        row.file = request.mDestination != null ? request.mDestination
                : new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                fileNameOf(request.mUri));
        synchronized (sRows) {
            row.id = sNextId++;
            sRows.add(row);
        }
        start(row);
        notifyChange();
        return row.id;
    }

    public Cursor query(Query query) {
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        synchronized (sRows) {
            for (Row row : sRows) {
                if (query.matches(row)) {
                    Request r = row.request;
                    cursor.addRow(new Object[]{row.id, r.mTitle != null ? r.mTitle.toString() : fileNameOf(r.mUri),
                            r.mDescription != null ? r.mDescription.toString() : "", r.mUri.toString(), r.mMimeType,
                            row.total, Uri.fromFile(row.file).toString(), row.status, row.reason, row.done});
                }
            }
        }
        cursor.setNotificationUri(mResolver, CONTENT_URI);
        return cursor;
    }

    /**
     * 删除下载(正在下载的先停止)和已下载的文件
     *
     * @return 删除的条数
     */
    public int remove(long... ids) {
        int count = 0;
        synchronized (sRows) {
            for (long id : ids) {
                Row row = find(id);
                if (row != null) {
                    row.stop = true;
                    sRows.remove(row);
                    if (row.file != null && row.status != STATUS_SUCCESSFUL) {
                        row.file.delete();
                    }
                    count++;
                }
            }
        }
        notifyChange();
        return count;
    }

    public void pauseDownload(long... ids) {
        synchronized (sRows) {
            for (long id : ids) {
                Row row = find(id);
                if (row != null && (row.status == STATUS_RUNNING || row.status == STATUS_PENDING)) {
                    row.stop = true;
                    row.status = STATUS_PAUSED;
                    row.reason = PAUSED_BY_APP;
                }
            }
        }
        notifyChange();
    }

    public void resumeDownload(long... ids) {
        for (long id : ids) {
            Row row;
            synchronized (sRows) {
                row = find(id);
                if (row == null || row.status != STATUS_PAUSED) {
                    continue;
                }
            }
            start(row);
        }
        notifyChange();
    }

    public void restartDownload(long... ids) {
        for (long id : ids) {
            Row row;
            synchronized (sRows) {
                row = find(id);
                if (row == null || row.status == STATUS_RUNNING) {
                    continue;
                }
                row.done = 0;
                row.total = -1;
                if (row.file != null) {
                    row.file.delete();
                }
            }
            start(row);
        }
        notifyChange();
    }

    private static Row find(long id) {
        for (Row row : sRows) {
            if (row.id == id) {
                return row;
            }
        }
        return null;
    }

    private static String fileNameOf(Uri uri) {
        String name = uri.getLastPathSegment();
        return name != null ? name : "download";
    }

    private void notifyChange() {
        if (mResolver != null) {
            mResolver.notifyChange(CONTENT_URI, null);
        }
    }

    private void start(final Row row) {
        row.stop = false;
        row.status = STATUS_PENDING;
        row.reason = 0;
        sWorker.execute(new Runnable() {
            @Override
            public void run() {
                download(row);
            }
        });
    }

    /** 在后台线程里下载一条记录，已下载的部分用 Range 续传 */
    private void download(Row row) {
        if (row.stop) {
            return;
        }
        HttpURLConnection conn = null;
        InputStream in = null;
        FileOutputStream out = null;
        try {
            row.status = STATUS_RUNNING;
            notifyChange();
            File parent = row.file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            long existing = row.file.exists() ? row.file.length() : 0;
            conn = (HttpURLConnection) new URL(row.request.mUri.toString()).openConnection();
            conn.setRequestProperty("Accept-Encoding", "identity");
            if (existing > 0) {
                conn.setRequestProperty("Range", "bytes=" + existing + "-");
            }
            int code = conn.getResponseCode();
            boolean append = existing > 0 && code == HttpURLConnection.HTTP_PARTIAL;
            if (code != HttpURLConnection.HTTP_OK && !append) {
                row.status = STATUS_FAILED;
                row.reason = ERROR_UNHANDLED_HTTP_CODE;
                return;
            }
            long length = conn.getContentLength();
            row.done = append ? existing : 0;
            row.total = length >= 0 ? row.done + length : -1;
            in = conn.getInputStream();
            out = new FileOutputStream(row.file, append);
            byte[] buffer = new byte[8192];
            int len;
            long lastNotify = 0;
            while ((len = in.read(buffer)) != -1) {
                if (row.stop) {
                    return;
                }
                out.write(buffer, 0, len);
                row.done += len;
                long now = System.currentTimeMillis();
                if (now - lastNotify > 500) {
                    lastNotify = now;
                    notifyChange();
                }
            }
            if (row.total < 0) {
                row.total = row.done;
            }
            row.status = STATUS_SUCCESSFUL;
        } catch (Exception e) {
            e.printStackTrace();
            if (!row.stop) {
                row.status = STATUS_FAILED;
                row.reason = ERROR_FILE_ERROR;
            }
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (conn != null) {
                conn.disconnect();
            }
            notifyChange();
        }
    }
}
