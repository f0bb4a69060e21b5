/*
 * Boots the app under Robolectric, checks the main screen, taps start and follows the started
 * intent into the control screen, printing each screen's view tree to standard output along the
 * way.
 */
package com.telvatix.hs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvatix.hs.activity.ControlActivity;
import com.telvatix.hs.activity.MainActivity;
import com.telvatix.hs.activity.MyAppliction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The start job, and the README's start command: prints what each screen shows. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startOpensMainThenControl() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyAppliction);
        // The app's stored screen size is in landscape order, with width at least height, and it
        // is not empty.
        assertTrue(MyAppliction.width >= MyAppliction.height && MyAppliction.height > 0);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        print(main);
        TextView start = main.findViewById(R.id.start);
        assertEquals(View.VISIBLE, main.findViewById(R.id.mainlogo).getVisibility());
        // Robolectric does not launch the next activity itself; the intent is read back from the
        // shadow and the activity is built by hand.
        start.performClick();

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ControlActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<ControlActivity> control = Robolectric.buildActivity(ControlActivity.class, next).setup();
        // Runs main-looper tasks posted up to one second ahead, so delayed startup work has
        // happened before printing.
        shadowOf(control.get().getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        print(control.get());
        assertEquals(View.VISIBLE, control.get().findViewById(R.id.ijkVideoView).getVisibility());
        assertEquals(View.VISIBLE, control.get().findViewById(R.id.flyPhoto).getVisibility());
        // Taking the control screen through pause, stop and destroy runs its teardown.
        control.pause().stop().destroy();
    }

    static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
    }

    private static void print(View view, String indent) {
        // Resource names are looked up only for views that have an id. Text views show their text
        // in quotes, and any view not VISIBLE gets "(hidden)", giving lines like TextView #start
        // followed by its quoted text.
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        String shown = view.getVisibility() == View.VISIBLE ? "" : " (hidden)";
        System.out.println(indent + view.getClass().getSimpleName() + id + text + shown);
        // Children are printed depth-first, each level indented two more spaces.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
