/*
 * Runs work up to three times and stops at the first result isValid accepts, calling cleanup after
 * every attempt, even one that throws. It returns the latest result any attempt produced, valid or
 * not, or null if every attempt threw.
 */
package com.qihoo.gamehome.http;

public abstract class RetryTask {

	public abstract Object work(Object... args);

	public abstract boolean isValid(Object result);

	public abstract void cleanup();

	private static final int TIMES = 3;

	public Object runWithRetry(Object... args) {
		Object resultObj = null;
		for (int i = 0; i < TIMES; i++) {
			try {
				resultObj = work(args);
				if (isValid(resultObj)) {
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cleanup();
			}
		}
		return resultObj;
	}

}
