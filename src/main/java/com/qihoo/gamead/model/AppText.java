/*
 * Wraps a single text value that starts as an empty string.
 */
package com.qihoo.gamead.model;

public class AppText {

	public String value = "";
}
