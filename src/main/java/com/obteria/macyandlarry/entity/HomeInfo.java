/*
 * Serves as the Gson target for the home page reply. Field names double as the JSON keys, so
 * renaming a field changes which key fills it. Lists stay null when their key is absent.
 */
package com.obteria.macyandlarry.entity;

import java.util.List;

/**
 * The home page content (UserApi.getAds, mapped by Gson): the banner ads and the news channels.
 */
public class HomeInfo {

    public List<AdertisingItem> ads_info;

    public List<HotNewsChannel> channels2;

    /** A banner ad: its picture image_url; a tap opens content_url. */
    public static class AdertisingItem {
        public String content_url;
        public String image_url;
    }

    /** The hot-news channel: its page and the headlines that scroll on the home tab. */
    public static class HotNewsChannel {
        public String url;
        /**
         * This stays null when the reply has no sub_channels, so a reader must check it before
         * showing the headlines.
         */
        public List<HotNewsSubChannel> sub_channels;

        public static class HotNewsSubChannel {
            public String title;
        }
    }

    /** A content channel. */
    public static class MainChannel {

        /** One article of a channel. */
        public static class SubChannel {
            public String title;
            public String sub_title;
            public String image_url;
            public String created_at;
        }
    }
}
