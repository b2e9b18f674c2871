/*
 * Stores one of two on/off settings sent by a kaiguanstate broadcast: the oper extra picks which
 * one, and the matching boolean extra is saved through PreferencesUtils under push_ring_swith or
 * push_vibration_swith.
 */
package com.obteria.macyandlarry.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obteria.macyandlarry.util.PreferencesUtils;
import com.valrivel.common.utils.StringUtil;

public class ServiceReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		   System.out.println("te");  
		 try {
			 if("kaiguanstate".equals(intent.getAction())){ 
	                // With no extras there is nothing to read, so the broadcast is dropped.
	                if (intent.getExtras() == null) 
	                    return; 
	                String oper = StringUtil.getNotNullStr(intent.getExtras()  
	                        .getString("oper")); 
	                // An oper other than the two known values writes nothing; a missing boolean
	                // extra is stored as true, the default passed to getBoolean.
	                if ((oper).equals("shengyin")) { 
	                	PreferencesUtils.putBoolean(context, "push_ring_swith", intent.getExtras().getBoolean("shengyin", true));
	                } else if ((oper).equals("zhendong")) {  
	                	PreferencesUtils.putBoolean(context, "push_vibration_swith", intent.getExtras().getBoolean("zhendong", true));
	                } 
	            } 
	} catch (Exception e) {
		e.printStackTrace();
	}
	}
}
