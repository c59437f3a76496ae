/*
 * Mutable pair of raw screen coordinates, reused across touch events.
 */
package com.qihoo.psdk.floating;

class TouchPoint {
	public float x = 0;
	public float y = 0;
}
