/*
 * Stand-in for the media FTP hosts the web pages upload to (BaseWebActivity's SendFileTask via
 * FTPUtil: the video host ftp-video.example and the picture host ftp-picture.example, port 21, both
 * mapped to loopback in src/test/resources/hosts): one Apache FtpServer on loopback with the two
 * accounts the app logs in with, each writing into its own folder under a temporary directory.
 * Not part of the app.
 */
package com.obteria.standin.ftp;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Uploaded files stay until {@link #clear()}; {@link #root()} holds one folder per account. */
public class FtpStandIn {

    /** account → password, as BaseWebActivity logs in (video host, picture host) */
    static final String[][] ACCOUNTS = {
            {"FTP_VIDEO_USER", "FTP_VIDEO_PASSWORD"},
            {"FTP_PICTURE_USER", "FTP_PICTURE_PASSWORD"}};

    private final File root;
    private FtpServer server;

    public FtpStandIn() throws IOException {
        root = Files.createTempDirectory("standin-ftp").toFile();
        root.deleteOnExit();
    }

    public File root() {
        return root;
    }

    public void start(String host, int port) throws FtpException {
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress(host);
        listener.setPort(port);
        DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
        data.setPassiveAddress(host);
        data.setPassiveExternalAddress(host);
        listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
        factory.addListener("default", listener.createListener());
        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        List<Authority> write = Collections.<Authority>singletonList(new WritePermission());
        for (String[] a : ACCOUNTS) {
            File home = new File(root, a[0]);
            home.mkdirs();
            BaseUser u = new BaseUser();
            u.setName(a[0]);
            u.setPassword(a[1]);
            u.setHomeDirectory(home.getAbsolutePath());
            u.setAuthorities(write);
            users.save(u);
        }
        factory.setUserManager(users);
        server = factory.createServer();
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Drops every uploaded file. */
    public void clear() {
        for (String[] a : ACCOUNTS) {
            File[] files = new File(root, a[0]).listFiles();
            for (File f : files == null ? new File[0] : files) {
                f.delete();
            }
        }
    }

    /** "account/name" of each uploaded file, sorted. */
    public List<String> files() {
        List<String> out = new ArrayList<String>();
        for (String[] a : ACCOUNTS) {
            String[] names = new File(root, a[0]).list();
            for (String n : names == null ? new String[0] : names) {
                out.add(a[0] + "/" + n);
            }
        }
        Collections.sort(out);
        return out;
    }
}
