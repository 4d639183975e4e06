/*
 * Checks that the manifest's launcher entry is MainActivity. It then clicks each menu button and
 * reads the started intent from the activity's shadow, instead of running the next screen.
 */
package ua.mitaza.assistant;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import info.mitaza.assistant.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void launcherStartsTheMenuWithAButtonToEachScreen() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Comparing class names catches a manifest whose launcher points anywhere other than the
        // menu.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        Activity menu = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        menu.findViewById(R.id.searchAutoBtn).performClick();
        // getNextStartedActivity removes the intent it returns, so the second check sees only the
        // intent from the speed-index click, not the earlier one.
        assertEquals(SearchAutoActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        menu.findViewById(R.id.speedIndexBtn).performClick();
        assertEquals(SpeedIndexActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }
}
