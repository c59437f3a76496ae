/*
 * Builds a CleanResult by scanning process ids, running the package-cleaning call the mode
 * selects, and then scanning process ids again. Callers can compare the two pid arrays alongside
 * the count the cleaning call returned.
 */
package com.qihoo.clean;

import android.content.Context;

import com.qihoo.system.scan.PackageScanner;
import com.qihoo.system.scan.ProcessScanner;

public class CleanInfoLoader {
	public static CleanResult buildCleanResult(Context context, CleanMode cleanMode) {
		// A null context yields null rather than an empty result.
		if (context == null) {
			return null;
		}
		CleanResult cleanResult = new CleanResult();
		cleanResult.primaryPids = ProcessScanner.scan(context);
		switch (cleanMode) {
		case CleanModeRunning:
			cleanResult.cleanedCount = PackageScanner.cleanRunning(context);
			break;
		case CleanModeIntalled:
			cleanResult.cleanedCount = PackageScanner.cleanInstalled(context);
			break;
		case CleanModeForce:
			cleanResult.cleanedCount = PackageScanner.forceClean(context);
			break;
		default:
			break;
		}
		cleanResult.secondaryPids = ProcessScanner.scan(context);
		return cleanResult;
	}

}
