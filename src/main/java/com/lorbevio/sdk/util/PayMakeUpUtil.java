/*
 * Records purchase data in a local SQLite database, lorbevio.db, in two tables. insertInitAndPay
 * adds a row to initpay (flag 0) or pay (flag 1), each starting with timeNum "8". updateInitAndPay
 * later fills an initpay orderId or counts a pay row's timeNum down, and deleteInitAndPay removes
 * rows by orderId. The query methods turn cursor rows into maps of strings. payOrder runs on a
 * background thread: after a pause it decrements the pay row's timeNum and then reports the
 * payment as successful through PopApi. Each method that touches the database builds its own
 * DatabaseHelper.
 */
package com.lorbevio.sdk.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lorbevio.sdk.PopApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayMakeUpUtil {
	/**
	 * Delay in milliseconds before payOrder's worker thread acts; 2000 is about two seconds.
	 */
	static private int threadTime = 2000;

	/**
	 * Returns at once; the database update and the success report run later on a new thread, so
	 * neither has happened when this returns.
	 */
	public static void payOrder(final Context context, final int payId, final String orderId, final String paypalOrderId, final String originalJson , final String signature , final float price, final String cpOrderId, final String productId) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(threadTime);
					} catch (InterruptedException e) {
						// An interrupt only prints the stack trace and cuts the wait short; the
						// update and the report still run.
						e.printStackTrace();
					}

					// Flag 3 decrements timeNum of the pay rows with this cpOrderId; the empty
					// orderId is not read on that path.
					PayMakeUpUtil.updateInitAndPay(context, cpOrderId, "", 3);
					// The activity is read from StringUtil when the thread runs, not when payOrder
					// was called.
					PopApi.sharedInstance().lorbevioSDKPaySuccess(StringUtil.getCurrentActivity(), payId, productId, paypalOrderId, originalJson, signature, price, cpOrderId, orderId, 1);
				}
			}).start();
	}

	/**
	 * Only makes lorbevio.db open once; the database handle it returns is not kept.
	 */
	public static void create(Context context) {
		DatabaseHelper dbHelper = new DatabaseHelper(context, "lorbevio.db", null, 1);
		dbHelper.getReadableDatabase();

	}

	/**
	 *
	 * @param context
	 * @param payId 支付活动id
	 * @param orderId  服务器返回的id
	 * @param serverId serverID
	 * @param gameAccount 用户id
	 * @param productId   支付id
	 * @param roleId      角色id
	 * @param cpOrderId   游戏随机数据
	 * @param time
	 * @param sign
	 * @param flag   0代表执行InitPay   1代表执行pay
	 * @param extras  额外参数
	 */
	public static void insertInitAndPay(Context context, int payId, int gameId, String serverId, String gameAccount, String productId, String roleId, String cpOrderId, String time, String sign, int flag, String extras , String orderId,String otherParameters){
		// Every method here uses this name and version 1, so all of them work on one database
		// file.
		DatabaseHelper dbHelper = new DatabaseHelper(context, "lorbevio.db", null, 1);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Flag 0 writes the initial order to initpay, flag 1 writes the payment to pay, and any
		// other flag writes nothing though the database is still opened.
		if(flag==0){
			ContentValues values = new ContentValues();
			values.put("pay_id", payId);
			values.put("game_id", gameId);
			values.put("server_id", serverId);
			values.put("game_account", gameAccount);
			values.put("productId", productId);
			values.put("roleId", roleId);
			values.put("cpOrderId", cpOrderId);
			values.put("time", time);
			values.put("sign", sign);
			// orderId starts empty whatever was passed; updateInitAndPay with flag 0 fills it
			// later, matched on cpOrderId.
			values.put("orderId", "");
			// timeNum is stored as the string "8"; each flag 3 update parses it and lowers it by
			// one.
			values.put("timeNum", "8");
			values.put("otherParameters",otherParameters);
			db.insert("initpay", null, values);
		}else if (flag==1){
			ContentValues values = new ContentValues();
			values.put("cpOrderId", cpOrderId );
			// extra takes the extras argument, and otherParameters is stored only on the initpay
			// path.
			values.put("extra", extras);
			values.put("payId", payId);
			values.put("time", time);
			values.put("sign", sign);
			values.put("orderId",orderId);
			values.put("timeNum", "8");
			db.insert("pay", null, values);

		}
	}
    public static void updateInitAndPay(Context context ,String cpOrderId ,String orderId ,int flag){
		DatabaseHelper dbHelper = new DatabaseHelper(context, "lorbevio.db", null, 1);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Flag 0 sets orderId on every initpay row whose cpOrderId matches; flags other than 0 and
		// 3 change nothing.
		if(flag==0){
			ContentValues values = new ContentValues();
			values.put("orderId", orderId);
			db.update("initpay", values, "cpOrderId=?",
					new String[] { cpOrderId  });
		}else if (flag == 3) {
			// 剩余次数减一
			ContentValues values = new ContentValues();
			// Reads the current count from the pay table through query flag 1 and writes it back
			// one lower, e.g. "8" becomes 7 after the first decrement and 6 after the second.
			values.put("timeNum", Integer.parseInt(queryInitAndPay(context,cpOrderId,1).get("timeNum"))-1);
			// Every pay row with this cpOrderId gets the same value, derived from whichever row
			// the query returned last.
			db.update("pay", values, "cpOrderId=?",
					new String[] { cpOrderId  });
		}
	}

	public static void deleteInitAndPay(Context context, String cporderId,String orderId ,int flag) {
		Log.d("SDK", "deleteInitAndPay-flag:"+flag);
		DatabaseHelper dbHelper = new DatabaseHelper(context, "lorbevio.db", null, 1);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Rows are matched on orderId, so an initpay row whose orderId is still empty is removed
		// only when an empty orderId is passed.
		if (flag==0){
			db.delete("initpay", "orderId=?", new String[]{orderId});
		}else if (flag==1){
			db.delete("pay", "orderId=?", new String[]{orderId});
		}


		}

	/**
	 * Flag 0 reads initpay by cpOrderId (all rows when cporderId is null), flag 1 reads pay the
	 * same way, and flag 2 reads initpay using the cporderId argument as an orderId and also
	 * returns otherParameters.
	 */
	public static Map<String, String> queryInitAndPay(Context context, String cporderId,int flag) {
		DatabaseHelper dbHelper = new DatabaseHelper(context, "lorbevio.db", null, 1);
		// Stays null when no row matches or the flag is not 0, 1 or 2.
		Map<String, String> hashmap = null;
		if (dbHelper != null) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();

			if(flag==0){
				Cursor cursor = null;
				if (cporderId!=null) {
					cursor = db.query("initpay",
							new String[]{"pay_id", "game_id", "server_id", "game_account", "productId", "roleId", "cpOrderId", "time", "sign", "orderId", "timeNum"}, "cporderId=?",
							new String[]{cporderId}, null, null, null);
				}else {
					cursor = db.query("initpay",
							new String[]{"pay_id", "game_id","server_id", "game_account", "productId", "roleId", "cpOrderId", "time", "sign", "orderId", "timeNum"}
							, null,
							null, null, null, null);
				}
				// A new map replaces the previous one for each row, so with several matches only
				// the last row the cursor yields is returned.
				while (cursor.moveToNext()) {
					hashmap = new HashMap<String, String>();
					hashmap.put("pay_id", cursor.getString(cursor.getColumnIndex("pay_id")));
					hashmap.put("game_id", cursor.getString(cursor.getColumnIndex("game_id")));
					hashmap.put("server_id", cursor.getString(cursor.getColumnIndex("server_id")));
					hashmap.put("game_account", cursor.getString(cursor.getColumnIndex("game_account")));
					hashmap.put("productId", cursor.getString(cursor.getColumnIndex("productId")));
					hashmap.put("roleId", cursor.getString(cursor.getColumnIndex("roleId")));
					hashmap.put("cpOrderId", cursor.getString(cursor.getColumnIndex("cpOrderId")));
					hashmap.put("time", cursor.getString(cursor.getColumnIndex("time")));
					hashmap.put("sign", cursor.getString(cursor.getColumnIndex("sign")));
					hashmap.put("orderId", cursor.getString(cursor.getColumnIndex("orderId")));
					hashmap.put("timeNum", cursor.getString(cursor.getColumnIndex("timeNum")));

					// These two values are read again only for the log line.
					String cpOrderId = cursor.getString(cursor.getColumnIndex("cpOrderId"));
					String payId = cursor.getString(cursor.getColumnIndex("pay_id"));
					Log.d("SDK", "query---->" + cpOrderId + "---pay_id:" + payId + " haash:" + hashmap);
				}
				cursor.close();
			}else if (flag == 1) {
				Cursor cursor = null;
				if (cporderId!=null) {
					cursor = db.query("pay",new String[]{"cpOrderId", "extra", "payId", "time", "sign","orderId","timeNum"}, "cpOrderId=?",
							new String[]{cporderId}, null, null, null);
				}else {
					cursor = db.query("pay",new String[]{"cpOrderId", "extra", "payId", "time", "sign","orderId","timeNum"},null,null, null, null, null);
				}
				while (cursor.moveToNext()) {
					hashmap = new HashMap<String, String>();
					hashmap.put("cpOrderId", cursor.getString(cursor.getColumnIndex("cpOrderId")));
					hashmap.put("extra", cursor.getString(cursor.getColumnIndex("extra")));
					hashmap.put("payId", cursor.getString(cursor.getColumnIndex("payId")));
					hashmap.put("time", cursor.getString(cursor.getColumnIndex("time")));
					hashmap.put("sign", cursor.getString(cursor.getColumnIndex("sign")));
					hashmap.put("orderId", cursor.getString(cursor.getColumnIndex("orderId")));
					hashmap.put("timeNum", cursor.getString(cursor.getColumnIndex("timeNum")));


					Log.d("SDK", "query2:---->" + hashmap);
				}
				cursor.close();
			}else if(flag==2){
				Cursor cursor = null;
				if (cporderId!=null) {
					cursor = db.query("initpay",
							new String[]{"pay_id", "game_id", "server_id", "game_account", "productId", "roleId", "cpOrderId", "time", "sign", "orderId", "timeNum","otherParameters"}, "orderId=?",
							new String[]{cporderId}, null, null, null);
				}
				while (cursor.moveToNext()) {
					hashmap = new HashMap<String, String>();
					hashmap.put("pay_id", cursor.getString(cursor.getColumnIndex("pay_id")));
					hashmap.put("game_id", cursor.getString(cursor.getColumnIndex("game_id")));
					hashmap.put("server_id", cursor.getString(cursor.getColumnIndex("server_id")));
					hashmap.put("game_account", cursor.getString(cursor.getColumnIndex("game_account")));
					hashmap.put("productId", cursor.getString(cursor.getColumnIndex("productId")));
					hashmap.put("roleId", cursor.getString(cursor.getColumnIndex("roleId")));
					hashmap.put("cpOrderId", cursor.getString(cursor.getColumnIndex("cpOrderId")));
					hashmap.put("time", cursor.getString(cursor.getColumnIndex("time")));
					hashmap.put("sign", cursor.getString(cursor.getColumnIndex("sign")));
					hashmap.put("orderId", cursor.getString(cursor.getColumnIndex("orderId")));
					hashmap.put("timeNum", cursor.getString(cursor.getColumnIndex("timeNum")));
					hashmap.put("otherParameters", cursor.getString(cursor.getColumnIndex("otherParameters")));

					String cpOrderId = cursor.getString(cursor.getColumnIndex("cpOrderId"));
					String payId = cursor.getString(cursor.getColumnIndex("pay_id"));
					Log.d("SDK", "query3---->" + cpOrderId + "---pay_id:" + payId + " haash:" + hashmap);
				}
				cursor.close();

			}
		}
		return hashmap;
	}
	/**
	 * Same columns and result shape as query flag 0 but matched on productId; with several orders
	 * for one product only the last row is returned, and null when none match.
	 */
	public  static Map<String,String> queryInitAndPayProductId(Context context,String productid){
		DatabaseHelper dbHelper = new DatabaseHelper(context, "lorbevio.db", null, 1);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Map<String,String> hashmap = null;

		Cursor cursor = null;
		if (productid != null) {
			cursor = db.query("initpay",
					new String[]{"pay_id", "game_id", "server_id", "game_account", "productId", "roleId", "cpOrderId", "time", "sign", "orderId", "timeNum"}, "productId=?",
					new String[]{productid}, null, null, null);
		}
		while (cursor.moveToNext()) {
			hashmap = new HashMap<String, String>();
			hashmap.put("pay_id", cursor.getString(cursor.getColumnIndex("pay_id")));
			hashmap.put("game_id", cursor.getString(cursor.getColumnIndex("game_id")));
			hashmap.put("server_id", cursor.getString(cursor.getColumnIndex("server_id")));
			hashmap.put("game_account", cursor.getString(cursor.getColumnIndex("game_account")));
			hashmap.put("productId", cursor.getString(cursor.getColumnIndex("productId")));
			hashmap.put("roleId", cursor.getString(cursor.getColumnIndex("roleId")));
			hashmap.put("cpOrderId", cursor.getString(cursor.getColumnIndex("cpOrderId")));
			hashmap.put("time", cursor.getString(cursor.getColumnIndex("time")));
			hashmap.put("sign", cursor.getString(cursor.getColumnIndex("sign")));
			hashmap.put("orderId", cursor.getString(cursor.getColumnIndex("orderId")));
			hashmap.put("timeNum", cursor.getString(cursor.getColumnIndex("timeNum")));

			String cpOrderId = cursor.getString(cursor.getColumnIndex("cpOrderId"));
			String payId = cursor.getString(cursor.getColumnIndex("pay_id"));
			Log.d("SDK", "query---->" + cpOrderId + "---pay_id:" + payId + " haash:" + hashmap);
		}
		cursor.close();
		return hashmap;
	}

	/**
	 * Unlike the other queries, returns every pay row as its own map, and an empty list when the
	 * table is empty; the values are strings held as Object.
	 */
	public static List<Map<String ,Object>> queryInitAndPayAll(Context context){
		DatabaseHelper dbHelper = new DatabaseHelper(context, "lorbevio.db", null, 1);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		List<Map<String ,Object>> list = new ArrayList<Map<String,Object>>();

		Cursor cursor = null;
		cursor = db.query("pay",
				new String[]{"cpOrderId", "extra", "payId", "time", "sign", "orderId", "timeNum"},null,
					null, null, null, null);
		while (cursor.moveToNext()) {
			Map<String,Object> map = new HashMap<String,Object>();
			map.put("cpOrderId", cursor.getString(cursor.getColumnIndex("cpOrderId")));
			map.put("extra", cursor.getString(cursor.getColumnIndex("extra")));
			map.put("payId", cursor.getString(cursor.getColumnIndex("payId")));
			map.put("time", cursor.getString(cursor.getColumnIndex("time")));
			map.put("sign", cursor.getString(cursor.getColumnIndex("sign")));
			map.put("orderId", cursor.getString(cursor.getColumnIndex("orderId")));
			map.put("timeNum", cursor.getString(cursor.getColumnIndex("timeNum")));
			list.add(map);
		}

		Log.d("SDK", "queryInitAndPayAll"+"-query2:---->" + list.toString());
		cursor.close();
		return list;
	}
}
