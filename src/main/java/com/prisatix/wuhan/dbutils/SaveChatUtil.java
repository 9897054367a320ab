/*
 * Opens or creates chat.db on each call, makes sure the chat table exists and closes it before
 * returning. AddChatdata stores one message with its type and the current member id. GetChatList
 * returns only the current member's messages, in insertion order, so messages saved under one
 * member are not listed for another.
 */
package com.prisatix.wuhan.dbutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prisatix.wuhan.app.AppContoroller;
import com.prisatix.wuhan.entity.DbEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages of the chat square kept on the phone (SQLite), in the order they came.
 */
public class SaveChatUtil {

	private static SQLiteDatabase Open(Context context) {
		SQLiteDatabase db = context.openOrCreateDatabase("chat.db", Context.MODE_PRIVATE, null);
		// The autoincrement id records insertion order, which GetChatList sorts by.
		db.execSQL("CREATE TABLE IF NOT EXISTS chat (id INTEGER PRIMARY KEY AUTOINCREMENT, chat TEXT, type INTEGER, memberid TEXT)");
		return db;
	}

	/**
	 * 保存一条消息: json as the server answered it, type 1 received or 2 sent
	 */
	public static void AddChatdata(Context context, String json, int type) {
		SQLiteDatabase db = Open(context);
		ContentValues values = new ContentValues();
		values.put("chat", json);
		values.put("type", type);
		// Stamped with whoever is logged in at save time. A row saved while no member is logged in
		// holds NULL here, and no memberid = ? comparison matches it.
		values.put("memberid", AppContoroller.getController().getMemberid());
		db.insert("chat", null, values);
		db.close();
	}

	public static List<DbEntity> GetChatList(Context context) {
		SQLiteDatabase db = Open(context);
		List<DbEntity> list = new ArrayList<DbEntity>();
		Cursor cursor = db.rawQuery("SELECT chat, type FROM chat WHERE memberid = ? ORDER BY id",
				new String[] { AppContoroller.getController().getMemberid() });
		// Column 0 is chat and column 1 is type, following the order in the SELECT.
		while (cursor.moveToNext()) {
			DbEntity entity = new DbEntity();
			entity.setChat(cursor.getString(0));
			entity.setType(cursor.getInt(1));
			list.add(entity);
		}
		cursor.close();
		db.close();
		return list;
	}
}
