/*
 * Negative-button handler for the update dialog; it only dismisses the dialog, so no download
 * starts and nothing is saved.
 */
package com.lornerex.gamestrategy.update;

import android.content.DialogInterface;

class CancelUpdateListener implements DialogInterface.OnClickListener {
    final UpdateChecker owner;

    CancelUpdateListener(UpdateChecker checker) {
      this.owner = checker;
    }

    public void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
    }
}
