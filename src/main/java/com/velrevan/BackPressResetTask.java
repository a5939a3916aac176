/*
 * Posted after a first back press; it clears the activity's flag so that the double-press exit
 * window ends.
 */
package com.velrevan;

final class BackPressResetTask implements Runnable {

    @Override
    public final void run() {
        this.activity.setBackPressed(false);
    }

    BackPressResetTask(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    private final MainActivity activity;
}
