/*
 * Shares a preference store and a cloud config reader with other processes through ContentProvider
 * insert and update calls instead of query. The single path segment picks the backend ("type_sp"
 * or "type_power_cloud"), value_type picks the data type, key_1 to key_3 carry the lookup keys,
 * and value carries a default or a new value. Reads go through insert, whose returned Uri carries
 * the result as an extra trailing segment. Writes go through update and only reach the preference
 * store.
 */
package com.alterel.sharepro;

import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import com.ijinshan.cloudconfig.deepcloudconfig.CloudConfigReader;

import java.util.List;

public class ShareConfigProvider extends ContentProvider {
	
	private static boolean ready = false;
	private static Object lock = new Object();
	private static ContentProviderClient client = null;
	
	
	/**
	 * Type codes used by both calls: 1 boolean, 2 int, 3 long, 4 string, 5 float.
	 */
	private static String KEY_TYPE = "value_type";
	private static String KEY_VALUE = "value";
	/**
	 * For type_sp only key_1 is used, as the preference key; for type_power_cloud key_1 is read as
	 * an integer and key_2, key_3 as strings, all passed to CloudConfigReader.
	 */
	private static String[] KEYS = {"key_1","key_2","key_3"};

	public ShareConfigProvider() {
	}

	@Override
	public boolean onCreate() {
		return true;
	}
	
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * Acts as a read: the value under KEY_VALUE is the default returned when the key is absent.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String res = "";

		// value_type is required: getAsInteger returns an Integer that is unboxed here, so a
		// missing entry throws NullPointerException before any branch.
		int nType = values.getAsInteger(KEY_TYPE);

		List<String> array = uri.getPathSegments();
		ShareLog.log("\ninsert    nType  = "+nType+"    array(0) :  "+(array!=null&&!array.isEmpty()?array.get(0):null));
		
		// Exactly one path segment is accepted and any other count throws; an unknown segment or
		// type code leaves res as the empty string.
		if (array != null && array.size() == 1)	{
			if((array.get(0)).equals("type_sp")){
				
				// Example: type 2, key "count" absent, value 5 gives res "5"; the default values
				// are unboxed too, so each must be present.
				if (nType == 1) {
					boolean value = SharePrefsHelper.getInstance(getContext()).getPreferences().getBoolean(values.getAsString(KEYS[0]), values.getAsBoolean(KEY_VALUE));
					res = value + "";
					
				}else if (nType == 4 ) {
					String value = SharePrefsHelper.getInstance(getContext()).getPreferences().getString(values.getAsString(KEYS[0]), values.getAsString(KEY_VALUE));
					res = value + "";
					
				}else if (nType == 2) {
					int value = SharePrefsHelper.getInstance(getContext()).getPreferences().getInt(values.getAsString(KEYS[0]), values.getAsInteger(KEY_VALUE));
					res = value + "";
					
				}else if (nType == 3 ) {
					long value = SharePrefsHelper.getInstance(getContext()).getPreferences().getLong(values.getAsString(KEYS[0]), values.getAsLong(KEY_VALUE));
					res = value + "";
				}else if (nType == 5 ) {
					float value = SharePrefsHelper.getInstance(getContext()).getPreferences().getFloat(values.getAsString(KEYS[0]), values.getAsFloat(KEY_VALUE));
					res = value + "";
				}
	
			}else if((array.get(0)).equals("type_power_cloud")){
				
				// The cloud branch handles types 1 to 4 only; type 5 leaves res empty.
				if (nType == 1) {
					boolean value = CloudConfigReader.getBoolean( 
							values.getAsInteger(KEYS[0]), 
							values.getAsString(KEYS[1]), 
							values.getAsString(KEYS[2]),
							values.getAsBoolean(KEY_VALUE));
					
					res = value + "";
					
				}else if (nType == 4 ) {
					String value = CloudConfigReader.getString( 
							values.getAsInteger(KEYS[0]), 
							values.getAsString(KEYS[1]), 
							values.getAsString(KEYS[2]),
							values.getAsString(KEY_VALUE));
					
					res = value + "";
					
				}else if (nType == 2) {
					int value = CloudConfigReader.getInt( 
							values.getAsInteger(KEYS[0]), 
							values.getAsString(KEYS[1]), 
							values.getAsString(KEYS[2]),
							values.getAsInteger(KEY_VALUE));
					
					res = value + "";
					
				}else if (nType == 3 ) {
					long value = CloudConfigReader.getLong( 
							values.getAsInteger(KEYS[0]), 
							values.getAsString(KEYS[1]), 
							values.getAsString(KEYS[2]),
							values.getAsLong(KEY_VALUE));
					
					res = value + "";
				}
			}
			
		}else {
			throw new RuntimeException("uri error");
		}
		
		ShareLog.log("insert    res  = "+res+" \n ");
		
		// For a Uri ending in /type_sp and a boolean read of true, the returned Uri ends in
		// /type_sp/true, and the caller reads the last segment; an empty res leaves a trailing
		// slash.
		return Uri.parse(uri.toString() + "/" + res);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		// Same required value_type as in insert.
		int nType = values.getAsInteger(KEY_TYPE);

		List<String> array = uri.getPathSegments();
		ShareLog.log("\n update    nType  = "+nType+"    array(0) :  "+(array!=null&&!array.isEmpty()?array.get(0):null)+" \n ");

		// Returns 1 whenever the single-segment check passes, whatever the backend or type code,
		// so the count does not confirm that a write happened.
		if (array != null && array.size() == 1)	{
			if((array.get(0)).equals("type_sp")){
				
				if (nType == 1) {
					SharedPreferences.Editor editor = SharePrefsHelper.getInstance(getContext()).getPreferences().edit();
					editor.putBoolean(values.getAsString(KEYS[0]), values.getAsBoolean(KEY_VALUE));
					EditorUtils.commit(editor);
					
				}else if (nType == 4 ) {
					SharedPreferences.Editor editor = SharePrefsHelper.getInstance(getContext()).getPreferences().edit();
					editor.putString(values.getAsString(KEYS[0]), values.getAsString(KEY_VALUE));
					EditorUtils.commit(editor);
					
				}else if (nType == 2) {
					SharedPreferences.Editor editor = SharePrefsHelper.getInstance(getContext()).getPreferences().edit();
					editor.putInt(values.getAsString(KEYS[0]), values.getAsInteger(KEY_VALUE));
					EditorUtils.commit(editor);
					
				}else if (nType == 3 ) {
					SharedPreferences.Editor editor = SharePrefsHelper.getInstance(getContext()).getPreferences().edit();
					editor.putLong(values.getAsString(KEYS[0]), values.getAsLong(KEY_VALUE));
					EditorUtils.commit(editor);
					
				}else if (nType == 5 ) {
					SharedPreferences.Editor editor = SharePrefsHelper.getInstance(getContext()).getPreferences().edit();
					editor.putFloat(values.getAsString(KEYS[0]), values.getAsFloat(KEY_VALUE));
					EditorUtils.commit(editor);
				}
	
			}else if((array.get(0)).equals("type_power_cloud")){
			}
		}else {
			throw new RuntimeException("uri error");
		}
		
		return 1;
	}
	
	

}
