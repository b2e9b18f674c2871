package com.valrivel.common.adapter;

/**
 * 列表行控件缓存。与 com.obteria.macyandlarry.util.ViewHolder 是同一个东西：
 * 静态 get(View, int) 由它继承而来，同一行上混用两个名字时共用同一份缓存。
 */
public class ViewHolder extends com.obteria.macyandlarry.util.ViewHolder {
}
