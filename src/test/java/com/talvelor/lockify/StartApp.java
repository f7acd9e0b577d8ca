package com.talvelor.lockify;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvelor.lockify.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host: the API stand-in on 127.0.0.1:8080, then Robolectric opens the
 * launcher activity and prints what its screen shows. Run it with the command in README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void openTheLauncher() throws Exception {
        Harness.startServer();
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        System.out.println("== " + activity.getTitle() + ": " + activity.getClass().getSimpleName() + " ==");
        print(activity.getWindow().getDecorView());
    }

    /**
     * Depth-first walk of the screen. Buttons and fields are TextViews, so they print too. Text is
     * shown in square brackets, and an empty view shows its hint in angle brackets.
     */
    private static void print(View view) {
        if (view instanceof TextView && view.isShown()) {
            TextView text = (TextView) view;
            System.out.println(text.getText().length() > 0 ? "[" + text.getText() + "]" : "<" + text.getHint() + ">");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
