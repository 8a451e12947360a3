/*
 * Robolectric tests for the two device debugging screens, driven against an EcgPatch holding two
 * recordings. Each test opens its screen from MainActivity's entry list, then asks for the patch's
 * dates and picks one, checking the exact frames the screen writes; lastWritten reads the newest
 * frame the patch received. MeasureActivity3 additionally downloads a chosen recording, switches
 * dates and clears the patch. Both end by starting the B2 loop and destroying the screen, and then
 * checking that writing stops.
 */
package com.fenmera.hrv.ecgapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmera.hrv.ecgapp.Othors.ByteUtils;
import com.fenmera.hrv.ecgapp.Othors.Consts;
import com.fenmera.hrv.ecgapp.Othors.SharedPreferencesUtils;
import com.fenmera.hrv.ecgapp.host.EcgPatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class DeviceTestScreensTest {

    /**
     * Rebuilt in setUp, so each test starts with the same two recordings and an empty write log.
     */
    private EcgPatch patch;
    /**
     * Kept so loopEndsWithTheScreen can drive the screen opened by open through its lifecycle.
     */
    private ActivityController<? extends Activity> controller;

    @Before
    public void setUp() {
        // A TreeMap keeps the recording keys sorted, which fixes the order of the dates the
        // screens list.
        Map<String, int[]> recordings = new TreeMap<>();
        recordings.put("2024-03-05_09-05-00", new int[500]);
        recordings.put("2024-03-07_14-30-07", new int[500]);
        patch = new EcgPatch(new int[0], recordings);
        patch.install();
        // With a user name stored, MainActivity stays open instead of sending the user to
        // registration.
        SharedPreferencesUtils.putShareData(Consts.UserName, "张三");
    }

    /**
     * Taps every entry whose label matches, then waits for the start request and rebuilds the
     * requested screen from that same intent so it receives the extras.
     */
    private Activity open(Class<? extends Activity> screen, String entry) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView entries = main.findViewById(R.id.main_listview);
        for (int i = 0; i < entries.getCount(); i++) {
            if (entry.equals(entries.getItemAtPosition(i))) {
                entries.performItemClick(null, i, i);
            }
        }
        Wait.until(() -> shadowOf(main).peekNextStartedActivity() != null, 10);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Fails when the entry starts a different screen than the test expects.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(screen, intent).setup();
        return controller.get();
    }

    private byte[] lastWritten() {
        List<byte[]> written = patch.written();
        // Assumes at least one frame was written; an empty log makes the index -1 and get throws.
        return written.get(written.size() - 1);
    }

    /** Time command -> the patch's dates in list_AllFiles; tapping the second requests that date with CC and lists its time. */
    private void listDatesAndRequestOne(Activity screen) {
        screen.findViewById(R.id.bt_TimeC).performClick();
        ListView dates = screen.findViewById(R.id.list_AllFiles);
        // Two dates are expected because setUp gave the patch two recordings.
        Wait.until(() -> dates.getCount() == 2, 5);
        assertTrue(ShadowToast.showedToast("时间发送成功"));
        assertEquals("2024_3_5", dates.getItemAtPosition(0));
        assertEquals("2024_3_7", dates.getItemAtPosition(1));

        // Position 1 is the later key in TreeMap order, matching the 14_30_07 time expected below.
        dates.performItemClick(null, 1, 1);
        ListView times = screen.findViewById(R.id.file_list);
        Wait.until(() -> times.getCount() == 1, 5);
        assertEquals("14_30_07", times.getItemAtPosition(0));
        // The expected frame is built with the same helper the app uses, so the check compares
        // bytes without restating the frame layout.
        byte[] cc = ByteUtils.getTimeCalibration((byte) 0xCC, new byte[]{0x07, (byte) 0xE8, 3, 7, 0, 0, 0});
        assertArrayEquals(cc, lastWritten());
        // The screen also shows the last command it sent as hex text.
        assertEquals(ByteUtils.byteArrayToHexString(cc), ((TextView) screen.findViewById(R.id.sendOrder)).getText().toString());
    }

    /** The B2 loop on, then the screen closed: no B2 frame follows. */
    private void loopEndsWithTheScreen(Activity screen) {
        screen.findViewById(R.id.bt_b2).performClick();
        // Byte 2 holds the command code here and in the waits for BB and AC below.
        Wait.until(() -> (lastWritten()[2] & 0xFF) == 0xB2, 5);
        // Tearing down fully is what must stop the loop.
        controller.pause().stop().destroy();
        int written = patch.written().size();
        // The count taken just before the wait must not grow while the test waits afterwards.
        Wait.run(6);
        assertEquals(written, patch.written().size());
    }

    @Test
    public void measureActivity2ListsTheDatesAndRequestsOne() {
        Activity screen = open(MeasureActivity2.class, "设备调试");
        listDatesAndRequestOne(screen);
        loopEndsWithTheScreen(screen);
    }

    @Test
    public void measureActivity3ListsTheDatesDownloadsATappedTimeAndClearsTheRecordings() {
        Activity screen = open(MeasureActivity3.class, "设备调试2");
        listDatesAndRequestOne(screen);
        ((ListView) screen.findViewById(R.id.file_list)).performItemClick(null, 0, 0);
        byte[] aa = ByteUtils.getTimeCalibration((byte) 0xAA, new byte[]{0x07, (byte) 0xE8, 3, 7, 14, 30, 7});
        assertArrayEquals(aa, lastWritten());
        // The screen follows the AA request with a BB frame.
        Wait.until(() -> (lastWritten()[2] & 0xFF) == 0xBB, 5);
        // The patch's whole download, on the main looper's clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(((TextView) screen.findViewById(R.id.tv_show)).getText().toString().startsWith("数据长度==58"));

        // The other date's time replaces the first one's
        ListView times = screen.findViewById(R.id.file_list);
        ((ListView) screen.findViewById(R.id.list_AllFiles)).performItemClick(null, 0, 0);
        Wait.until(() -> times.getCount() == 1, 5);
        times.performItemClick(null, 0, 0);
        // The AA request now carries the first recording's time.
        assertArrayEquals(ByteUtils.getTimeCalibration((byte) 0xAA, new byte[]{0x07, (byte) 0xE8, 3, 5, 9, 5, 0}), lastWritten());
        Wait.until(() -> (lastWritten()[2] & 0xFF) == 0xBB, 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Clear is sent as an AC frame; asking for the dates again must then list none.
        screen.findViewById(R.id.bt_Clear).performClick();
        Wait.until(() -> (lastWritten()[2] & 0xFF) == 0xAC, 5);
        screen.findViewById(R.id.bt_TimeC).performClick();
        TextView shown = screen.findViewById(R.id.tv_show);
        Wait.until(() -> shown.getText().toString().startsWith("数据长度==128"), 5);
        assertEquals(0, ((ListView) screen.findViewById(R.id.list_AllFiles)).getCount());
        loopEndsWithTheScreen(screen);
    }
}
