/*
 * Boots the app under Robolectric against the replacement server and accepts the start screen's
 * agreement popup. It then waits for MainActivity and prints every visible non-empty text on it,
 * depth first. Screens.next fails if a different activity starts, or if none starts within its
 * wait.
 */
package cn.com.syrabex.tripbus;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.syrabex.tripbus.ui.main.MainActivity;
import cn.com.syrabex.tripbus.ui.start.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The README's start command (not a test): boots App and StartActivity against the replacement server and prints the screen reached. */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() {
        Screens.server();
        StartActivity start = Screens.startToAgreement();
        System.out.println("StartActivity: agreement shown, accepting");
        Screens.popup().getContentView().findViewById(R.id.tv_btn_agree).performClick();
        Activity main = Screens.next(start, MainActivity.class);
        System.out.println("Reached " + main.getClass().getSimpleName() + ", visible texts:");
        print(main.getWindow().getDecorView());
    }

    private static void print(View v) {
        // A hidden view ends the walk for its whole subtree, so texts inside hidden groups are not
        // printed.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            System.out.println("  " + ((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
    }
}
