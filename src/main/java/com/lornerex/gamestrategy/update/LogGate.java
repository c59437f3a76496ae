package com.lornerex.gamestrategy.update;

import android.util.Log;

/**
 * A switch gate for printing logs.
 */
class LogGate {
  private String tag;

  private int level;

  final void log(String msg) {
  }

  /**
   * Delegates to Log.isLoggable; log() itself prints nothing.
   */
  final boolean isLoggable() {
    return Log.isLoggable(tag, level);
  }
}
