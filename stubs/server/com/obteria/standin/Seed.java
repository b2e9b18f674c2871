/*
 * Stand-in for the school server's database: the records the stand-in servers start from.
 * Read from one small JSON file, stubs/server/seed.json (Gson). Not part of the app.
 */
package com.obteria.standin;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The seed file's shape; field names are the JSON keys. */
public class Seed {

    /** Where an installation's servers are: Domain of the app (same field names). */
    public Map<String, String> domain = new LinkedHashMap<String, String>();
    public List<Area> areas = new ArrayList<Area>();
    public List<School> schools = new ArrayList<School>();
    public List<SchoolClass> classes = new ArrayList<SchoolClass>();
    public List<UserRec> users = new ArrayList<UserRec>();
    public List<GroupRec> groups = new ArrayList<GroupRec>();
    /** The home tab's banner ads and news channels (url_get_ads). */
    public List<AdRec> ads = new ArrayList<AdRec>();
    public List<ChannelRec> channels = new ArrayList<ChannelRec>();
    /** The TIM job dictionary (TIM at=6, k=job): job key → job name; a user's post is one of the names. */
    public Map<String, String> jobs = new LinkedHashMap<String, String>();
    /** Class-circle topics (BjqHandler), as the app reads them: id, classid, username, createtime, content … */
    public com.google.gson.JsonArray bjq_topics = new com.google.gson.JsonArray();
    /** Recommendations (RecommendHandler): public_messages [{id,type,sender_id,created_at,to[],details[]}], resources {rcode:[file]} */
    public com.google.gson.JsonObject recommend = new com.google.gson.JsonObject();
    /** Required courses (CourseHandler): items [{id,title,titletip,time,start,end,duration_ms}], messages [{id,created_at,to[],courses[]}], sender */
    public com.google.gson.JsonObject courses = new com.google.gson.JsonObject();
    /** The app store's releases (VersionHandler): package → [{version_no (versionCode), version_name, notes}] */
    public com.google.gson.JsonObject app_versions = new com.google.gson.JsonObject();

    /** An area (org level) above schools; the address book's area tree (TIM at=12). */
    public static class Area {
        public String code;
        public String parent;
        public String name;
    }

    public static class School {
        public String id;
        public String name;
        /** code of the area the school belongs to */
        public String area;
    }

    public static class SchoolClass {
        public String id;
        public String school_id;
        public String grade_id;
        public String name;
    }

    /** An account. password is the password as the user types it. */
    public static class UserRec {
        public String id;
        public String name;
        public String password;
        public String user_type;
        public String real_name;
        public String nick_name;
        public String sex;
        public String mobile;
        public String school_id;
        public String post;
        public String sign;
        public String header_image_url;
        public String verify_when_follow = "0";
        public String permission_level = "0";
        public String area_id;
    }

    /** A group: class group (GG), teacher group (TG) ... with its member user ids. */
    public static class GroupRec {
        public String id;
        public String name;
        public String group_type;
        public String school_id;
        public String grade_id;
        public String class_id;
        public String creator_id;
        public String created_at;
        public String header_image_url = "";
        public String save = "1";
        public String set_name = "0";
        public List<String> members = new ArrayList<String>();
    }

    /** A banner ad: its picture and the page a tap opens. */
    public static class AdRec {
        public String image_url;
        public String content_url;
    }

    /** A news channel: its page and its headlines. */
    public static class ChannelRec {
        public String url;
        public List<String> titles = new ArrayList<String>();
    }

    /** System property naming another seed file. */
    public static final String SEED_PROPERTY = "standin.seed";

    /**
     * Finds the seed: the file named by -Dstandin.seed; stubs/server/seed.json under the working
     * directory or one of its parents; the same path relative to the project of the compiled
     * classes (target/test-classes/../../); or seed.json on the class path.
     */
    public static Seed load() {
        String prop = System.getProperty(SEED_PROPERTY);
        if (prop != null && prop.length() > 0) {
            return fromFile(new File(prop));
        }
        File found = locate();
        if (found != null) {
            return fromFile(found);
        }
        URL res = Seed.class.getClassLoader().getResource("standin/seed.json");
        if (res == null) {
            res = Seed.class.getClassLoader().getResource("seed.json");
        }
        if (res != null) {
            try {
                return read(res.openStream());
            } catch (IOException e) {
                throw new IllegalStateException("stand-in seed unreadable: " + res, e);
            }
        }
        throw new IllegalStateException("stand-in seed not found (stubs/server/seed.json; set -D"
                + SEED_PROPERTY + "=<file>)");
    }

    static File locate() {
        String rel = "stubs" + File.separator + "server" + File.separator + "seed.json";
        for (File dir = new File(System.getProperty("user.dir")).getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            File f = new File(dir, rel);
            if (f.isFile()) {
                return f;
            }
        }
        try {
            File classes = new File(Seed.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            for (File dir = classes; dir != null; dir = dir.getParentFile()) {
                File f = new File(dir, rel);
                if (f.isFile()) {
                    return f;
                }
            }
        } catch (Exception ignored) {
            // no code source (unusual class loader): fall through
        }
        return null;
    }

    static Seed fromFile(File f) {
        try {
            return read(new FileInputStream(f));
        } catch (IOException e) {
            throw new IllegalStateException("stand-in seed unreadable: " + f, e);
        }
    }

    static Seed read(InputStream in) throws IOException {
        Reader reader = new InputStreamReader(in, "UTF-8");
        try {
            Seed seed = new Gson().fromJson(reader, Seed.class);
            if (seed == null) {
                throw new IOException("empty seed");
            }
            return seed;
        } finally {
            reader.close();
        }
    }
}
