package com.prisatix.wuhan;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.igexin.sdk.PushManager;
import com.prisatix.wuhan.app.AppContoroller;
import com.prisatix.wuhan.dbutils.SaveChatUtil;

/**
 * 个推消息接收: keeps the client id for the log in, and keeps a pushed chat message as a received one
 * and tells the chat square to show it.
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (PushManager.ACTION_CLIENTID.equals(intent.getAction())) {
			String clientid = intent.getStringExtra("clientid");
			SharedPreferences.Editor editor = context.getSharedPreferences("clientid", Activity.MODE_PRIVATE).edit();
			editor.putString("clientid", clientid);
			editor.commit();
			AppContoroller.getController().setClientid(clientid);
		} else if (PushManager.ACTION_MESSAGE.equals(intent.getAction())) {
			SaveChatUtil.AddChatdata(context, intent.getStringExtra("message"), 1);
			context.sendBroadcast(new Intent("com.prisatix.wuhanapp"));
		}
	}
}
