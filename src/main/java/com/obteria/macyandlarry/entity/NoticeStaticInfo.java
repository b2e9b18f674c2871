/*
 * Serves as the Gson target for notice statistics, with one entry per receiver of a message;
 * is_read is kept as text.
 */
package com.obteria.macyandlarry.entity;

import java.util.List;

/**
 * Reply of the notice statistics call, filled by Gson: one inner list per message, one entry per
 * receiver. NoticeStaicParser turns it into HWContentStatus.
 */
public class NoticeStaticInfo {

    public List<List<StatisticalInfosEntity>> statistical_infos;

    public static class StatisticalInfosEntity {
        public String message_id;
        public String receiver_id;
        /** "1" 已读 */
        public String is_read;
    }
}
