/*
 * Handles only the exitservice action: it logs, closes the DBO database when getInstance returns
 * one, then deletes the current user id through ProcessUtil.
 */
package com.obteria.macyandlarry.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obteria.macyandlarry.database.DBO;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.util.WriteLogToFile;

/**
 * 系统广播(退出时发送)
 * 
 */
public class ExitReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Comparing from the literal side means a broadcast with a null action simply falls
		// through.
		if ("com.obteria.macyandlarry.exitservice".equals(intent.getAction())) {
			String log="退出后台服务广播";
			WriteLogToFile.saveLogToFile(log);
			LogUtil.d(log);

			//关闭数据库
			DBO dbo=DBO.getInstance(context);
			if(dbo!=null){
				dbo.closeDb(context);
			}
			//删除当前用户Id
			ProcessUtil.deleteCurUserId(context);

		}
	}

}
