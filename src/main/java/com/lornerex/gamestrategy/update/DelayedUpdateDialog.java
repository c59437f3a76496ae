/*
 * Runnable that UpdateCheckTask posts to the checker's Handler with a 250 ms delay; when run, it
 * shows the update dialog for the fetched UpdateInfo using the task's Context.
 */
package com.lornerex.gamestrategy.update;

class DelayedUpdateDialog implements Runnable{
  final UpdateCheckTask owner;

  final UpdateInfo info;

  DelayedUpdateDialog(UpdateCheckTask task, UpdateInfo info) {
    this.owner = task;
    this.info = info;
  }

  public void run(){
    this.owner.checker.showUpdateDialog(this.owner.context, this.info, this.owner.skipNetworkCheck);
  }
}
