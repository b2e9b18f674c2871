package com.obteria.macyandlarry.business.base;

/**
 * Presenter 和 View交互接口类
 *
 */
public interface MVPView {}
