/*
 * Gives each required-course tab its title; declaration order is the order values() returns.
 */
package com.obteria.macyandlarry.entity;

/**
 * The tabs of the required-course screen.
 */
public enum CategorysRC {
    MY_COURSE("我的课程"),
    STUDY_PLAN("学习计划"),
    STUDY_STATISTIC("学习统计");

    private final String item_name;

    CategorysRC(String item_name) {
        this.item_name = item_name;
    }

    /** Tab title */
    public String getItem_name() {
        return item_name;
    }
}
