/*
 * Prints a text snapshot of the launched app: the action bar title, the WebView's last URL, and
 * every visible text in the window and in an open dialog. printTexts walks the view tree depth
 * first and stops at the first view that is not VISIBLE, so nothing inside a hidden or gone
 * container is printed.
 */
package com.velrevan;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

/**
 * Not a test: the README's start. Launches MainActivity as Android's launcher does and prints what
 * the screen then shows. Its name keeps it out of the default test run.
 */
public class Start extends AppTest {
    @Test
    public void start() {
        launch();
        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        System.out.println("WebView loaded: " + webView().getLastLoadedUrl());
        print("Screen text:", activity.getWindow().getDecorView());
        // Null when launch showed no dialog, as after a saved URL; isShowing leaves out one
        // already dismissed.
        Dialog dialog = latestDialog();
        if (dialog != null && dialog.isShowing()) {
            print("Open dialog:", dialog.getWindow().getDecorView());
        }
    }

    private static void print(String heading, View root) {
        System.out.println(heading);
        printTexts(root);
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
    }
}
