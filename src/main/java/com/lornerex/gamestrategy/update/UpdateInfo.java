/*
 * Plain holder filled from the descriptor JSON; every field is a string and is "" when its key is
 * absent.
 */
package com.lornerex.gamestrategy.update;

public class UpdateInfo {
	public String versionCode;
	public String versionName;
	public String downloadUrls;
}
