/*
 * Maps a numeric homework subject code to its display name through a fixed lookup array.
 */
package com.obteria.macyandlarry.util;

/**
 * 功能描述:作业科目编号与名称
 */
public class SubjectHelper {

    /**
     * The index is the subject code; slot 0 holds "", so code 0 reads the same as an unknown code.
     */
    private static final String[] SUBJECTS = {"", "语文", "数学", "英语", "物理", "化学",
            "生物", "政治", "历史", "地理", "其他"};

    private SubjectHelper() {
    }

    /**
     * 科目名称，1 语文、2 数学、3 英语、4 物理、5 化学、6 生物、7 政治、8 历史、9 地理、10 其他；
     * 未知编号返回 ""
     */
    public static String getDes(int subject) {
        if (subject < 0 || subject >= SUBJECTS.length) {
            return "";
        }
        return SUBJECTS[subject];
    }
}
