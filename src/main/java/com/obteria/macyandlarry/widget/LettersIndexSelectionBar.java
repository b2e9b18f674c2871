/*
 * Holds only the callback contract for a letter bar: one letter picked, or the search icon picked.
 */
package com.obteria.macyandlarry.widget;

/**
 * 带搜索图标的字母选择条的回调约定：选中一个字母，或选中顶部的搜索图标。
 */
public class LettersIndexSelectionBar {

    public interface OnLetterSelectedListener {
        void onLetterSelected(char c);

        void onSearchSelected();
    }
}
