/*
 * Holds one genre's display title and its two catalog URLs. artists lists the genre's artists, and
 * tracks is queried with ?artist=id for one artist's songs.
 */
package com.cynevel.gram.objects;

/**
 * A genre with the catalog URLs of its artists and its songs.
 */
public class MP3Genre {
	public String title;
	public String artists;
	public String tracks;

	public MP3Genre(String title, String artists, String tracks) {
		this.title = title;
		this.artists = artists;
		this.tracks = tracks;
	}
}
