/*
 * Wraps one private SharedPreferences file with typed getters and setters. A single editor is
 * created in the constructor and reused. Every setter and remove calls apply at once, so readers
 * see each change immediately and it is written to disk in the background.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefs {

	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;

	/**
	 * Protected, so instances are made within this package, here by SharedPrefsProvider, which
	 * keeps one per file name.
	 */
	protected SharedPrefs(Context context, String name) {
		prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		editor = prefs.edit();
	}

	public boolean contains(String key) {
		return prefs.contains(key);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}

	public int getInt(String key, int defValue) {
		return prefs.getInt(key, defValue);
	}

	public long getLong(String key, long defValue) {
		return prefs.getLong(key, defValue);
	}

	public String getString(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	public void putBoolean(String key, boolean value) {
		editor.putBoolean(key, value);
		editor.apply();
	}

	public void putInt(String key, int value) {
		editor.putInt(key, value);
		editor.apply();
	}

	public void putLong(String key, long value) {
		editor.putLong(key, value);
		editor.apply();
	}

	public void putString(String key, String value) {
		editor.putString(key, value);
		editor.apply();
	}

	public void remove(String key) {
		editor.remove(key);
		editor.apply();
	}
}
