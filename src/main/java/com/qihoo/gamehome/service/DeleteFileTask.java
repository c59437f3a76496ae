/*
 * Deletes one message marker file when run, so the same message id can raise a notification again.
 */
package com.qihoo.gamehome.service;

import java.io.File;

class DeleteFileTask implements Runnable {
	final PushListenerImpl outer;
	final File file;

	DeleteFileTask(PushListenerImpl outer, File file) {
		this.outer = outer;
		this.file = file;
	}

	@Override
	public void run() {
		file.delete();
	}
}
