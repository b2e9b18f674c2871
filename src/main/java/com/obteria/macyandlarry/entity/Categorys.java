/*
 * Pairs each recommendation tab's title with the item_type string that filters it. Declaration
 * order is the order values() returns, so reordering the constants reorders anything built from
 * values() or ordinal().
 */
package com.obteria.macyandlarry.entity;

/**
 * The tabs of the daily recommendations. item_type is the recommendation's "item_type"
 * (t_recommand_type.item_type, "0".."6"); NEWEST lists every recommendation instead.
 */
public enum Categorys {
    NEWEST("最新", "0"),
    LEARNING_METHOD("学习方法", "1"),
    CELEBRITY("名人故事", "2"),
    START_TEACHER("名师讲堂", "3"),
    PARENT_CHILD("亲子教育", "4"),
    HEALTH("健康成长", "5"),
    BEFORE_TEST("考前辅导", "6");

    private final String item_name;
    private final String item_type;

    Categorys(String item_name, String item_type) {
        this.item_name = item_name;
        this.item_type = item_type;
    }

    /** Tab title */
    public String getItem_name() {
        return item_name;
    }

    public String getItem_type() {
        return item_type;
    }
}
