/*
 * Robolectric tests of MainActivity's entry list. Without a stored user the activity starts
 * registration and finishes; with one, each labelled entry starts its screen with the expected
 * extras or swaps a history fragment into the main frame. The helpers find an entry by its label,
 * not by position, and read started intents one at a time in the order they were started.
 */
package com.fenmera.hrv.ecgapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.fenmera.hrv.ecgapp.Fragments.HistoryDataFragment;
import com.fenmera.hrv.ecgapp.Fragments.HistoryDataFragment2;
import com.fenmera.hrv.ecgapp.Othors.Consts;
import com.fenmera.hrv.ecgapp.Othors.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static MainActivity registered() {
        // The stored name is what keeps setup from redirecting to registration, as the first test
        // shows.
        SharedPreferencesUtils.putShareData(Consts.UserName, "张三");
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Idling the main looper runs work posted by the click before the caller checks its result.
     */
    private static void click(MainActivity activity, String label) {
        ListView list = activity.findViewById(R.id.main_listview);
        for (int i = 0; i < list.getCount(); i++) {
            if (label.equals(list.getItemAtPosition(i))) {
                list.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // A missing label fails the test rather than silently skipping the click.
        throw new AssertionError("no entry " + label);
    }

    private static Intent next(MainActivity activity, Class<?> screen) {
        // getNextStartedActivity removes the intent it returns, so successive calls check
        // successive starts.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void withoutAUserItOpensTheRegistration() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        next(activity, RegisterFirstActivity.class);
        // Registration replaces the main screen rather than stacking on top of it.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void entriesStartTheirScreens() {
        MainActivity activity = registered();
        click(activity, "设置");
        next(activity, SettingActivity.class);
        click(activity, "个人信息");
        next(activity, ModifyUserInfo.class);
        click(activity, "我的设备");
        next(activity, MyDeviceActivity.class);

        click(activity, "意见反馈");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.feedback_edit)).setText("希望增加夜间模式");
        // The positive button passes the typed text on to SubmitActivity as "SubmitContent".
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("希望增加夜间模式", next(activity, SubmitActivity.class).getStringExtra("SubmitContent"));

        click(activity, "常见问题");
        Intent faq = next(activity, SolveProblemsActivity.class);
        // Both texts come from string resources, so the check follows any change to them.
        assertEquals(activity.getString(R.string.faq_question), faq.getStringExtra(Consts.PROBLEM));
        assertEquals(activity.getString(R.string.faq_answer), faq.getStringExtra(Consts.ANSWER));
    }

    @Test
    public void historyEntriesShowTheirFragmentsInTheFrame() {
        MainActivity activity = registered();
        click(activity, "历史数据");
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_frame) instanceof HistoryDataFragment);
        // The second history entry replaces the fragment in the same frame.
        click(activity, "后台历史");
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_frame) instanceof HistoryDataFragment2);
    }
}
