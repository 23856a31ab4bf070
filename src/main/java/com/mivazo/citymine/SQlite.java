/*
 * Keeps the logged-in user in a one-table SQLite database whose columns are exactly INFO_KEYS, all
 * TEXT. insertMyInfo clears the table before inserting, so at most one row exists. getUser reads
 * that row back into a BObject keyed by column name, and an empty table gives an empty BObject.
 * The update methods and loginOut have no WHERE clause, so they act on whatever row is there.
 */
package com.mivazo.citymine;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zaltalia.frame.BObject;

/**
 * The local store of the logged-in user: one row at most, its columns named by the keys the
 * screens read.
 */
public class SQlite extends SQLiteOpenHelper {
	private static final String TABLE = "user";
	private static final String[] INFO_KEYS = { "user_id", "password", "nick_name", "telephone",
			"head_image", "number", "age", "address", "latitude", "longitude", "sex", "work_time",
			"pay_type", "pay_timeline", "company_area", "company_name", "company_property",
			"company_type", "company_fax", "company_ticket", "integral", "type", "village", "macid" };
	/**
	 * The profile columns rewritten by updatePersonInformationtoDatabase; columns outside this
	 * list, such as user_id and integral, keep their values.
	 */
	private static final String[] PERSON_KEYS = { "nick_name", "telephone", "sex", "age",
			"latitude", "longitude", "work_time", "pay_type", "pay_timeline", "company_area",
			"company_name", "company_property", "company_type", "company_fax", "company_ticket",
			"address", "village" };

	public SQlite(Context context, String name) {
		super(context, name, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// E.g. the statement starts CREATE TABLE user (user_id TEXT, password TEXT, nick_name TEXT
		// and goes on through every key.
		StringBuilder sql = new StringBuilder("CREATE TABLE " + TABLE + " (");
		for (int i = 0; i < INFO_KEYS.length; i++)
			sql.append(i == 0 ? "" : ", ").append(INFO_KEYS[i]).append(" TEXT");
		db.execSQL(sql.append(")").toString());
	}

	/**
	 * Version 1 with no upgrade step, so an installed database keeps the columns it was created
	 * with even if INFO_KEYS changes.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public BObject getUser() {
		BObject user = new BObject();
		Cursor cursor = getReadableDatabase().query(TABLE, null, null, null, null, null, null);
		// Only the first row is read; with no row the BObject stays empty, which is the logged-out
		// state.
		if (cursor.moveToFirst()) {
			for (int i = 0; i < cursor.getColumnCount(); i++)
				user.put(cursor.getColumnName(i), cursor.getString(i));
		}
		cursor.close();
		return user;
	}

	/** Replaces the stored user; the parameters follow INFO_KEYS. */
	public void insertMyInfo(String userId, String villageName, String userName, String telephone,
			String headImage, String no, String age, String address, String latitude,
			String longitude, String sex, String workTime, String payType, String payTimeline,
			String companyArea, String companyName, String companyProperty, String companyType,
			String companyFax, String companyTicket, String integral, String type, String village,
			String macId) {
		String[] values = { userId, villageName, userName, telephone, headImage, no, age, address,
				latitude, longitude, sex, workTime, payType, payTimeline, companyArea, companyName,
				companyProperty, companyType, companyFax, companyTicket, integral, type, village,
				macId };
		SQLiteDatabase db = getWritableDatabase();
		// Delete then insert keeps the table at one row, even when a different user logs in.
		db.delete(TABLE, null, null);
		db.insert(TABLE, null, toValues(INFO_KEYS, values));
	}

	/** Overwrites the profile columns as given; the parameters follow PERSON_KEYS. */
	public void updatePersonInformationtoDatabase(String userName, String telephone, String sex,
			String age, String latitude, String longitude, String workTime, String payType,
			String payTimeline, String companyArea, String companyName, String companyProperty,
			String companyType, String companyFax, String companyTicket, String address,
			String village) {
		String[] values = { userName, telephone, sex, age, latitude, longitude, workTime, payType,
				payTimeline, companyArea, companyName, companyProperty, companyType, companyFax,
				companyTicket, address, village };
		// With no WHERE clause every row is updated, which is the single stored row; on an empty
		// table nothing changes.
		getWritableDatabase().update(TABLE, toValues(PERSON_KEYS, values), null, null);
	}

	public void upIntegral(String integral) {
		ContentValues values = new ContentValues();
		values.put("integral", integral);
		getWritableDatabase().update(TABLE, values, null, null);
	}

	public void loginOut() {
		// Removes the stored row, so the next getUser returns an empty BObject.
		getWritableDatabase().delete(TABLE, null, null);
	}

	private ContentValues toValues(String[] keys, String[] values) {
		ContentValues cv = new ContentValues();
		// Pairs keys and values by index; values must be at least as long as keys, and any extra
		// values are ignored.
		for (int i = 0; i < keys.length; i++)
			cv.put(keys[i], values[i]);
		return cv;
	}
}
