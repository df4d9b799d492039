package com.lorbevio.sdk.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The purchase make-up store used by PayMakeUpUtil: "initpay" keeps each order from its init
 * until the payment is reported, "pay" each payment report until the server has taken it.
 * timeNum counts the report attempts left.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE initpay (id INTEGER PRIMARY KEY AUTOINCREMENT, pay_id TEXT, game_id TEXT, server_id TEXT,"
				+ " game_account TEXT, productId TEXT, roleId TEXT, cpOrderId TEXT, time TEXT, sign TEXT, orderId TEXT,"
				+ " timeNum INTEGER, otherParameters TEXT)");
		db.execSQL("CREATE TABLE pay (id INTEGER PRIMARY KEY AUTOINCREMENT, cpOrderId TEXT, extra TEXT, payId TEXT,"
				+ " time TEXT, sign TEXT, orderId TEXT, timeNum INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
