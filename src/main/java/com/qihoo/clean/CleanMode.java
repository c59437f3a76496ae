/*
 * Selects which package-cleaning call CleanInfoLoader runs for a result.
 */
package com.qihoo.clean;

public enum CleanMode {
	CleanModeRunning, CleanModeIntalled, CleanModeForce
}
