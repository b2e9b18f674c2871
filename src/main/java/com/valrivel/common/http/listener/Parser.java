package com.valrivel.common.http.listener;

import com.valrivel.common.exception.DataParseError;

/**
 * 把服务器返回的字符串解析为结果对象
 *
 * @param <T> 解析结果
 */
public interface Parser<T> {

	/**
	 * @param data 返回的字符串
	 * @return 解析结果
	 * @throws DataParseError 数据无法解析时
	 */
	T parse(String data) throws DataParseError;
}
