package com.valrivel.common.http.listener;

import android.content.Context;

import com.valrivel.common.exception.DBError;

/**
 * 请求结果解析后、回调前，在网络线程上把结果保存到本地
 *
 * @param <T> 解析结果
 */
public interface LocalProcessor<T> {

	/**
	 * @param ctx      请求的上下文
	 * @param response 解析结果
	 * @throws DBError 保存失败时，请求按失败处理
	 */
	void save2Local(Context ctx, T response) throws DBError;
}
