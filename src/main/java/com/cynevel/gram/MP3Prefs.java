/*
 * Wraps one private SharedPreferences file that holds the selected genre index and the quality
 * flag. Each call opens the file by name, so callers need only a Context.
 */
package com.cynevel.gram;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The saved genre index and the quality flag.
 */
public class MP3Prefs {

	private static final String PREFS = "MP3Prefs";
	private static final String KEY_GENRE = "genre";
	private static final String KEY_QUALITY = "quality";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static int getGenre(Context context) {
		// Defaults to 0, the first genre, when nothing has been saved.
		return prefs(context).getInt(KEY_GENRE, 0);
	}

	public static void setGenre(Context context, int genre) {
		// commit writes synchronously, so a genre saved just before a restart is read back by the
		// next screen.
		prefs(context).edit().putInt(KEY_GENRE, genre).commit();
	}

	public static boolean getQuality(Context context) {
		return prefs(context).getBoolean(KEY_QUALITY, false);
	}

	public static void setQuality(Context context, boolean quality) {
		prefs(context).edit().putBoolean(KEY_QUALITY, quality).commit();
	}
}
