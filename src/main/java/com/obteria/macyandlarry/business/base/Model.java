package com.obteria.macyandlarry.business.base;

/**
 * Presenter 和 Model交互接口类
 */
public interface Model {
}
