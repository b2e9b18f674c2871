/*
 * Distinct integer request codes that keep alarm PendingIntents apart.
 */
package com.obteria.macyandlarry.service.business;

/**
 * 定时器标识
 */
public class AlarmRTCSign {
	public static final int changLianJieSign=01;
	public static final int xinTiaoSign=02;
	public static final int yingDaJianCeSign=03;
}
