/*
 * One global switch, off unless code sets it at run time.
 */
package com.qihoo.gamead;

public class DebugFlags {
	public static boolean logEnabled = false;
}
