/*
 * Holds the process ids scanned before and after a clean, plus the cleaned count.
 */
package com.qihoo.clean;

public class CleanResult {

	public int[] primaryPids;
	public int[] secondaryPids;

	public int cleanedCount;
}
