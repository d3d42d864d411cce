/*
 * Holds one artist row: a local row id set by the caller, plus the server's artist id and the
 * name, which copy fills from a catalog JSON entry.
 */
package com.cynevel.gram.database;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An artist of a list: its row id in the list, the server's artist id and its name.
 */
public class MP3Artist {
	private long id;
	private long artist;
	public String name;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getArtist() {
		return artist;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Takes "id" and "name" from a catalog entry; false when either is missing.
	 */
	public boolean copy(JSONObject jo) {
		try {
			// When id is present but name is missing, artist is already overwritten by the time
			// false is returned.
			artist = jo.getLong("id");
			name = jo.getString("name");
			return true;
		} catch (JSONException e) {
			return false;
		}
	}
}
