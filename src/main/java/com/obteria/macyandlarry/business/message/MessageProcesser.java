package com.obteria.macyandlarry.business.message;

import org.json.JSONException;

/**
 * 消息处理过程接口
 *
 */
public interface MessageProcesser {

	/**
	 * 消息分发，根据不同类型去消息接口
	 * 
	 * @return
	 * @throws Exception
	 */
	public boolean route() throws Exception;

	/**
	 * 解析完成后，存储到数据库
	 * 
	 * @return
	 * @throws Exception
	 */
	public boolean save() throws Exception;

	/**
	 * 完成服务器接口信息，展示消息通知
	 */
	public void sendNotify();

	/**
	 * 发送ACK回复
	 */
	public void sendAck() throws JSONException;
}
