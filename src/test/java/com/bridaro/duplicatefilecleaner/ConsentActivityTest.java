package com.bridaro.duplicatefilecleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConsentActivityTest {

    @Test
    public void choiceIsStoredAndMainOpens() {
        int[] buttons = {R.id.b_yes, R.id.b_no};
        String[] choices = {"personalized", "non-personalized"};
        for (int i = 0; i < buttons.length; i++) {
            ConsentActivity activity = Robolectric.buildActivity(ConsentActivity.class).setup().get();
            assertTrue(((TextView) activity.findViewById(R.id.textView)).getText().toString().contains("personalized"));

            activity.findViewById(buttons[i]).performClick();

            assertEquals(choices[i], prefs().getString("consent", null));
            assertEquals(MainActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void storedChoiceSkipsConsent() {
        prefs().edit().putString("consent", "personalized").commit();

        ConsentActivity activity = Robolectric.buildActivity(ConsentActivity.class).setup().get();

        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    private static android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("PREFS", Context.MODE_PRIVATE);
    }
}
