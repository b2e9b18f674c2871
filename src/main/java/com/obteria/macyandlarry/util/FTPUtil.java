/*
 * Uploads one local file over FTP per call and reports each stage to a listener using the step
 * strings declared at the top. uploadSingleFile first connects and logs in through openConnect. It
 * then copies the file into the store stream, closes that stream and asks the server to confirm,
 * and it always logs out and disconnects at the end. The FTPClient is kept in a field that each
 * call replaces, so one instance must not run two uploads at once.
 */
package com.obteria.macyandlarry.util;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * FTP 文件上传(拍客页面的照片、视频)
 */
public class FTPUtil {

    /**
     * These strings are what the listener receives as currentStep, so listeners should compare
     * against the constants.
     */
    public static final String FTP_CONNECT_SUCCESSS = "ftp连接成功";
    public static final String FTP_CONNECT_FAIL = "ftp连接失败";
    public static final String FTP_UPLOAD_SUCCESS = "ftp文件上传成功";
    public static final String FTP_UPLOAD_FAIL = "ftp文件上传失败";
    public static final String FTP_UPLOAD_LOADING = "ftp文件正在上传";

    /**
     * 30 seconds, used as the connect timeout and, after login, as the socket read timeout.
     */
    private static final int TIME_OUT = 30 * 1000;
    private static final int BUFFER_SIZE = 8 * 1024;

    private String hostName;
    private int serverPort;
    private String userName;
    private String password;
    private FTPClient ftpClient;

    /**
     * The credentials are stored as given and used for the login of every upload.
     */
    public FTPUtil(String hostName, int serverPort, String userName, String password) {
        this.hostName = hostName;
        this.serverPort = serverPort;
        this.userName = userName;
        this.password = password;
    }

    public interface UploadProgressListener {
        /**
         * uploadSize is the cumulative bytes sent for the loading step, the file length for
         * success, and 0 for the other steps.
         */
        void onUploadProgress(String currentStep, long uploadSize, File file);
    }

    /**
     * 上传单个文件
     *
     * @param localFile  本地文件
     * @param remotePath 服务器目录
     * @param remoteName 服务器上的文件名
     * @param listener   上传进度
     */
    public void uploadSingleFile(File localFile, String remotePath, String remoteName,
                                 UploadProgressListener listener) throws IOException {
        try {
            openConnect(remotePath);
            // The listener is called on the uploading thread without a null check, so it must not
            // be null.
            listener.onUploadProgress(FTP_CONNECT_SUCCESSS, 0, localFile);
        } catch (IOException e) {
            listener.onUploadProgress(FTP_CONNECT_FAIL, 0, localFile);
            // A failed connect, login or directory change still closes the half-open client before
            // the exception is rethrown.
            closeConnect();
            throw e;
        }

        InputStream in = null;
        OutputStream out = null;
        boolean ok = false;
        try {
            in = new FileInputStream(localFile);
            out = ftpClient.storeFileStream(remoteName);
            // storeFileStream returns null when the server refuses the store command; that case
            // becomes an IOException carrying the server's reply.
            if (out == null) {
                throw new IOException("ftp store refused: " + ftpClient.getReplyString());
            }
            byte[] buf = new byte[BUFFER_SIZE];
            long sent = 0;
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
                sent += len;
                // Called once per chunk of up to 8 KB, so a 1 MB file gives at least 128 loading
                // calls with a growing total.
                listener.onUploadProgress(FTP_UPLOAD_LOADING, sent, localFile);
            }
            // The data stream must be closed before completePendingCommand, which then reads the
            // server's final reply for the transfer. out is cleared so the finally block does not
            // close it a second time.
            out.close();
            out = null;
            ok = ftpClient.completePendingCommand();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } finally {
                // The inner finally makes sure logout and disconnect run even if closing a stream
                // throws.
                closeConnect();
            }
        }
        // An exception during the copy skips both reports below and reaches the caller after
        // cleanup. A transfer the server rejects at completion reports the failure step with size
        // 0.
        if (ok) {
            listener.onUploadProgress(FTP_UPLOAD_SUCCESS, localFile.length(), localFile);
        } else {
            listener.onUploadProgress(FTP_UPLOAD_FAIL, 0, localFile);
        }
    }

    private void openConnect(String remotePath) throws IOException {
        ftpClient = new FTPClient();
        // The control encoding is set before connecting, so remote names and paths with non-ASCII
        // characters are sent as UTF-8.
        ftpClient.setControlEncoding("UTF-8");
        ftpClient.setConnectTimeout(TIME_OUT);
        ftpClient.connect(hostName, serverPort);
        // The greeting reply is checked because connect succeeds at socket level even when the
        // server refuses the session.
        if (!FTPReply.isPositiveCompletion(ftpClient.getReplyCode())) {
            throw new IOException("ftp connect refused: " + ftpClient.getReplyString());
        }
        if (!ftpClient.login(userName, password)) {
            throw new IOException("ftp login failed: " + ftpClient.getReplyString());
        }
        // setSoTimeout acts on the already connected control socket, which is why it comes after
        // connect and login.
        ftpClient.setSoTimeout(TIME_OUT);
        // In passive mode the client opens the data connection. Binary type sends the bytes
        // unchanged, so photos and videos are not altered by line-ending conversion.
        ftpClient.enterLocalPassiveMode();
        ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
        // A null or empty remotePath keeps the login directory as the upload target.
        if (remotePath != null && remotePath.length() > 0) {
            if (!ftpClient.changeWorkingDirectory(remotePath)) {
                throw new IOException("ftp change directory failed: " + ftpClient.getReplyString());
            }
        }
    }

    private void closeConnect() {
        if (ftpClient == null) {
            return;
        }
        try {
            // logout is tried only while connected, and disconnect runs in every case. Errors from
            // either are logged rather than thrown, so they cannot hide the upload's own
            // exception.
            if (ftpClient.isConnected()) {
                ftpClient.logout();
            }
        } catch (IOException e) {
            LogUtil.e(e);
        }
        try {
            ftpClient.disconnect();
        } catch (IOException e) {
            LogUtil.e(e);
        }
    }
}
