/*
 * Drives the settings list under Robolectric. Clicking row 0 and then row 1 must each start
 * WebViewActivity, with the matching Consts URL in the "url" extra. Clicking row 2 must start
 * AboutMeActivity.
 */
package com.fenmera.hrv.ecgapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.fenmera.hrv.ecgapp.Othors.Consts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void rowsOpenTheWebPagesAndTheAboutPage() {
        // setup() takes the activity through create, start and resume, so the list is laid out and
        // its click listener is set before any row is clicked.
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.setting_listview);
        String[] urls = {Consts.UserServiceURL, Consts.PrivatePolicyURL};
        for (int i = 0; i < 2; i++) {
            // A null view is enough here, because the click listener sees only the position. The
            // shadow keeps started intents in a queue, so each click is read back with exactly one
            // getNextStartedActivity, in the same order.
            list.performItemClick(null, i, i);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(urls[i], intent.getStringExtra("url"));
        }
        list.performItemClick(null, 2, 2);
        assertEquals(AboutMeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
