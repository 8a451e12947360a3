/*
 * Robolectric end-to-end test of the history page in MainActivity. It connects to a simulated
 * patch from the page's device list, picks a date, downloads and analyses the recording, then
 * checks the row texts, the stored DataBean and the JSON the test server received. A second date
 * checks that a new recording replaces the first row and is analysed, stored and uploaded as its
 * own record. setUp clears the server and the detector so upload counts and beat numbers start
 * from zero in each run.
 */
package com.fenmera.hrv.ecgapp.Fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.daltanor.ecglib.NativieUtils;
import com.fenmera.hrv.ecgapp.Bean.DataBean;
import com.fenmera.hrv.ecgapp.Bean.DataBeanDao;
import com.fenmera.hrv.ecgapp.Dao.MyDataDao;
import com.fenmera.hrv.ecgapp.ECGResDetailActivity;
import com.fenmera.hrv.ecgapp.MainActivity;
import com.fenmera.hrv.ecgapp.Othors.Consts;
import com.fenmera.hrv.ecgapp.Othors.SharedPreferencesUtils;
import com.fenmera.hrv.ecgapp.R;
import com.fenmera.hrv.ecgapp.Signals;
import com.fenmera.hrv.ecgapp.Wait;
import com.fenmera.hrv.ecgapp.host.EcgPatch;
import com.fenmera.hrv.ecgapp.host.EcgServer;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class HistoryDataFragmentTest {

    @Before
    public void setUp() {
        EcgServer.shared().reset();
        // A fresh app process starts with a fresh detector.
        NativieUtils.ResetBDAC();
    }

    /**
     * Builds a fresh row view from the adapter so the text is read from the current bean, not from
     * a recycled child.
     */
    private static String row(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void downloadsAnalysesStoresAndUploadsARecording() {
        // 75 bpm; the detector reports its 30th beat in the last of 255 packets, past 90% of the bytes.
        Map<String, int[]> recordings = new TreeMap<>();
        recordings.put("2024-03-05_10-20-30", Signals.ecg(6375, 200));
        // 90 bpm; its 360th and 390th beats both come past 90% of the bytes.
        recordings.put("2024-03-06_09-00-00", Signals.ecg(66000, 167));
        // No upload state is kept between recordings in the patch; the TreeMap orders them by key.
        new EcgPatch(new int[0], recordings).install();
        Context app = RuntimeEnvironment.getApplication();
        // The shadow location service reports the GPS provider as enabled from here on.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // A stored user name keeps MainActivity from opening the registration screen, and it is
        // the user expected on the stored bean.
        SharedPreferencesUtils.putShareData(Consts.UserName, "张三");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ListView entries = main.findViewById(R.id.main_listview);
        entries.performItemClick(null, 3, 3);
        // Gives the fragment transaction time to run before the page view is read.
        Wait.run(0.1);
        View page = main.getSupportFragmentManager().findFragmentById(R.id.main_frame).getView();

        page.findViewById(R.id.txt_setting).performClick();
        ListView devices = page.findViewById(R.id.list_device);
        Wait.until(() -> devices.getChildCount() == 1, 10);
        assertEquals(Consts.DeviceName, ((TextView) devices.getChildAt(0).findViewById(R.id.txt_name)).getText().toString());
        devices.getChildAt(0).findViewById(R.id.btn_connect).performClick();
        // The disconnect button is shown only while BleManager reports the device connected, so
        // this waits for the connection itself.
        Wait.until(() -> devices.getChildCount() == 1
                && devices.getChildAt(0).findViewById(R.id.btn_disconnect).getVisibility() == View.VISIBLE, 10);
        Wait.run(0.2);

        page.findViewById(R.id.bt_data).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(R.id.date_picker)).updateDate(2024, 2, 5);
        dialog.findViewById(R.id.date_confirm).performClick();
        ListView rows = page.findViewById(R.id.list_view);
        Wait.until(() -> rows.getCount() == 1, 10);
        // Start and end joined by a dash, as the row adapter shows them.
        assertEquals("10:20:30-10:21:01", row(rows, 0, R.id.item_time));
        assertEquals("未分析", row(rows, 0, R.id.item_result));
        assertEquals("未上传", row(rows, 0, R.id.item_state));

        rows.performItemClick(null, 0, 0);
        // Tapping an unanalysed row starts the download and analysis; the wait allows up to 30
        // units of Wait's clock.
        Wait.until(() -> row(rows, 0, R.id.item_result).equals("分析完毕"), 30);
        assertEquals("上传成功", row(rows, 0, R.id.item_state));
        // The toast shows the same count as the uploaded ECG array below.
        assertEquals("6375", ShadowToast.getTextOfLatestToast());

        List<DataBean> stored = MyDataDao.queryByProperty(DataBeanDao.Properties.Data, "2024-03-05");
        assertEquals(1, stored.size());
        DataBean bean = stored.get(0);
        assertEquals("10:20:30", bean.getStartTime());
        assertEquals("10:21:01", bean.getEndTime());
        // The on time is the end time minus the start time, 31 seconds here.
        assertEquals("00:00:31", bean.getOnTime());
        // Upload state 1 goes with the row text "上传成功".
        assertEquals(1, bean.getUpLoadState());
        assertEquals("张三", bean.getUser());

        List<JsonObject> uploads = EcgServer.shared().uploads();
        assertEquals(1, uploads.size());
        JsonObject up = uploads.get(0);
        assertEquals(6375, up.getAsJsonArray("ElectrocardiogramJsonArray").size());
        assertEquals(25, up.getAsJsonArray("HeartRateJsonArray").size());
        assertEquals(75, up.get("HeartRateAverage").getAsFloat(), 0.5);
        assertEquals(1, up.getAsJsonArray("MentalPressureJsonArray").size());

        // Once analysed, the same row opens the detail screen rather than downloading again.
        rows.performItemClick(null, 0, 0);
        Intent result = shadowOf(main).getNextStartedActivity();
        assertEquals(ECGResDetailActivity.class.getName(), result.getComponent().getClassName());
        // Type 1 and the start time are what the detail screen gets to find the stored record.
        assertEquals(1, result.getIntExtra(Consts.GetDataType, 0));
        assertEquals("10:20:30", result.getStringExtra(Consts.StartTime));

        // A second recording in the same screen is analysed alone, stored and uploaded once, whole.
        page.findViewById(R.id.bt_data).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(R.id.date_picker)).updateDate(2024, 2, 6);
        dialog.findViewById(R.id.date_confirm).performClick();
        // Requiring the new start time as well as a count of 1 makes sure the old row has been
        // replaced, not just kept.
        Wait.until(() -> rows.getAdapter().getCount() == 1 && row(rows, 0, R.id.item_time).startsWith("09:00:00"), 10);
        rows.performItemClick(null, 0, 0);
        Wait.until(() -> row(rows, 0, R.id.item_result).equals("分析完毕"), 120);
        Wait.run(1);
        uploads = EcgServer.shared().uploads();
        // Exactly one more upload: the second recording is not sent twice and the first is not
        // sent again.
        assertEquals(2, uploads.size());
        assertEquals(66000, uploads.get(1).getAsJsonArray("ElectrocardiogramJsonArray").size());
        assertEquals(1, MyDataDao.queryByProperty(DataBeanDao.Properties.Data, "2024-03-06").size());
        // The lowest heart rate is checked with a tolerance of 1.
        assertEquals(89, uploads.get(1).get("HeartRateLow").getAsFloat(), 1);
        // Disconnecting ends the fragment's periodic command thread.
        controller.pause().stop().destroy();
        // Leaves time for that thread to stop before the next test.
        Wait.run(0.1);
    }
}
