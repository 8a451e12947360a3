/*
 * Robolectric tests of two services started from the main screen's history entry.
 * HistoryECGUpLoadService lists a day's recordings from the simulated patch beside the stored
 * rows, then downloads, analyses, stores and uploads a recording that is tapped.
 * ComputeAndUpLoadService uploads the picked day's stored rows that are not yet uploaded. pickDate
 * opens the entry and picks the day, and run takes the last start intent for a service and runs
 * it. store inserts a row together with its sample file, and text and progress read list rows
 * through the adapter.
 */
package com.fenmera.hrv.ecgapp.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenmera.hrv.ecgapp.AllResult;
import com.fenmera.hrv.ecgapp.Bean.DataBean;
import com.fenmera.hrv.ecgapp.Bean.DataBeanDao;
import com.fenmera.hrv.ecgapp.Bean.UpdataBean;
import com.fenmera.hrv.ecgapp.Dao.MyDataDao;
import com.fenmera.hrv.ecgapp.MainActivity;
import com.fenmera.hrv.ecgapp.MyApplication;
import com.fenmera.hrv.ecgapp.Othors.Consts;
import com.fenmera.hrv.ecgapp.Othors.FileOper;
import com.fenmera.hrv.ecgapp.Othors.GSonUtils;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class HistoryServicesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by pickDate; the first test pauses and resumes it.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        EcgServer.shared().reset();
        SharedPreferencesUtils.putShareData(Consts.UserName, "张三");
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** MainActivity's 后台历史 entry, then 2024-03-07 in the date dialog. */
    private MainActivity pickDate() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ((ListView) main.findViewById(R.id.main_listview)).performItemClick(null, 4, 4);
        // Idles so the effects of the item click are in place before the date button is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.bt_data).performClick();
        // The date dialog is the most recently shown dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(R.id.date_picker)).updateDate(2024, 2, 7);
        // The picker's month index 2 is the third month, because DatePicker months are zero-based;
        // the button then shows it as 03.
        dialog.findViewById(R.id.date_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2024年03月07日", ((Button) main.findViewById(R.id.bt_data)).getText().toString());
        return main;
    }

    /** The last start of the service, with the picked date, as Android would run it. */
    private <T extends Service> ServiceController<T> run(Class<T> service) {
        // Drains every queued start, keeping the last one for this service.
        Intent start = null;
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(service.getName())) {
                start = i;
            }
        }
        // The extras carry a one-based month (3), unlike the picker's index 2.
        assertEquals(2024, start.getIntExtra("YEAR", 0));
        assertEquals(3, start.getIntExtra("MONTH", 0));
        assertEquals(7, start.getIntExtra("DAY", 0));
        // Runs onCreate and then onStartCommand with flags 0 and start id 1, the way a system
        // start would.
        return Robolectric.buildService(service, start).create().startCommand(0, 1);
    }

    private static String text(ListView list, int row, int id) {
        // Inflates the row fresh, with no recycled view, to read its current text.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    private static int progress(ListView list, int row) {
        return ((ProgressBar) list.getAdapter().getView(row, null, list).findViewById(R.id.item_progress)).getProgress();
    }

    private static DataBean store(String date, String start, String end, int upLoadState) throws IOException {
        // A minimal analysis result: one heart rate and empty per-window arrays.
        AllResult r = new AllResult();
        r.TimeData_s = new long[]{1709773500000L};
        r.HR = new float[]{75};
        r.MeanHR = 75;
        r.TimeData_l = new long[0];
        r.Ana_BodyPressure = r.Ana_Fatigure = r.Ana_MentalPressure = new float[0];
        // The duration 00:00:04 matches the 1000-sample file, which lasts 4 s at 250 samples/s.
        DataBean b = new DataBean(null, "张三", date, start, end, "00:00:04", new GSonUtils().JavaClass2Gson(r), 1, 1, upLoadState);
        MyDataDao.insertDataBean(b);
        try (FileWriter w = new FileWriter(new FileOper().getSavePath("张三", date, start + ".txt"))) {
            // 200 samples per beat give 60 × 250 / 200 = 75 bpm, matching the stored heart rate.
            for (int s : Signals.ecg(1000, 200)) {
                w.write(s + "\r\n");
            }
        }
        return b;
    }

    @Test
    public void aPickedDayIsListedThenATappedRecordingIsDownloadedAnalysedStoredAndUploaded() throws IOException {
        // TreeMap keeps the recordings ordered by their time keys.
        Map<String, int[]> recordings = new TreeMap<>();
        // The detector reports its 30th beat at sample 6362, past 90% of the 7000 samples but
        // before the last packet.
        int[] samples = Signals.ecg(7000, 200);
        recordings.put("2024-03-07_14-30-07", samples);
        recordings.put("2024-03-07_08-00-00", Signals.ecg(1000, 200));
        recordings.put("2024-03-07_07-00-00", Signals.ecg(1000, 200));
        // The live stream is empty, so the patch serves only these recordings.
        new EcgPatch(new int[0], recordings).install();
        // A stored, already uploaded row for one of the recordings.
        store("2024-03-07", "08:00:00", "08:00:04", 1);
        MainActivity main = pickDate();
        // Leaving the screen and coming back must not add a second receiver.
        controller.pause().resume();
        // UI frames must not advance the clock, so the download keeps the patch's pace.
        ShadowChoreographer.setPaused(true);
        // The service is run by hand because Robolectric only records the start request.
        run(HistoryECGUpLoadService.class);

        // The stored recording is shown from the database, not offered again.
        ListView list = main.findViewById(R.id.list_view);
        // Three rows, the stored 08:00:00 plus the patch's 07:00:00 and 14:30:07, are waited for
        // up to 10 s and then checked to stay at three.
        Wait.until(() -> list.getCount() == 3, 10);
        Wait.run(0.1);
        assertEquals(3, list.getCount());
        assertEquals("08:00:00-08:00:04", text(list, 0, R.id.item_time));
        // A recording that has not been downloaded has no end time yet and shows as not uploaded.
        assertEquals("14:30:07-", text(list, 2, R.id.item_time));
        assertEquals("未上传", text(list, 2, R.id.item_state));

        list.performItemClick(null, 2, 2);
        UpdataBean tapped = (UpdataBean) list.getItemAtPosition(2);
        // Progress rises once the download begins.
        Wait.until(() -> tapped.getUpdataprogress() > 0, 10);
        assertEquals("正在上传", text(list, 2, R.id.item_state));
        // The stored row, reloaded before the last packets arrive, ends where the download stood
        // then; the reload drops the unstored 07:00:00, so later progress has no row to update.
        Wait.until(() -> ((UpdataBean) list.getItemAtPosition(1)).getData_Time().startsWith("14:30:07-14:30:"), 60);
        // A progress broadcast of 2 × 7000 = 14000 marks the last packet; idling then applies it
        // to the list.
        Wait.until(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> Consts.FileSize_s_Action.equals(i.getAction())
                && i.getIntExtra(Consts.Progress, 0) == 2 * samples.length), 10);
        shadowOf(Looper.getMainLooper()).idle();
        // Row 1 is now the tapped recording, because the reload dropped 07:00:00.
        assertEquals("上传成功", text(list, 1, R.id.item_state));
        assertEquals(100, progress(list, 1));

        // Clears the session cache so the row is read back from the database rather than taken
        // from a cached object.
        MyApplication.getDaoSession().clear();
        DataBean row = MyDataDao.queryByProperty(DataBeanDao.Properties.StartTime, "14:30:07").get(0);
        assertEquals("2024-03-07", row.getData());
        assertEquals(1, row.getUpLoadState());
        AllResult result = new GSonUtils().Gson2JavaClass(row.getResult());
        assertEquals(75, result.MeanHR, 0.5);
        // The stored result holds the 30 beats counted by the time the row was stored.
        assertEquals(30, result.UnKnownBeats + result.NormalBeats);
        List<JsonObject> uploads = EcgServer.shared().uploads();
        assertEquals(1, uploads.size());
        assertEquals("14:30:07", uploads.get(0).get("StartTime").getAsString());
        // The uploaded end time is the stored row's, the one fixed at the reload.
        assertEquals(row.getEndTime(), uploads.get(0).get("EndTime").getAsString());
        assertTrue(uploads.get(0).getAsJsonArray("ElectrocardiogramJsonArray").size() > 0);
        List<String> saved = Files.readAllLines(Paths.get(new FileOper().getSavePath("张三", "2024-03-07", "14:30:07.txt")));
        assertEquals(samples.length, saved.size());
        // The file still holds all 7000 samples, including the last packet, which arrived after
        // the row was stored.
        assertEquals(samples[samples.length - 1], Integer.parseInt(saved.get(saved.size() - 1)));
    }

    @Test
    public void aRecordingTappedAfterAnotherIsStoredAloneAtItsEnd() throws IOException {
        Map<String, int[]> recordings = new TreeMap<>();
        // 1000 samples, tapped first and let run to the end of its download.
        recordings.put("2024-03-07_07-00-00", Signals.ecg(1000, 200));
        // 18 beats found: no 30th beat, so only the end of the download stores it.
        recordings.put("2024-03-07_09-00-00", Signals.ecg(4000, 200));
        new EcgPatch(new int[0], recordings).install();
        MainActivity main = pickDate();
        run(HistoryECGUpLoadService.class);
        ListView list = main.findViewById(R.id.list_view);
        Wait.until(() -> list.getCount() == 2, 10);
        // The first download reaches 100 before the second recording is tapped.
        list.performItemClick(null, 0, 0);
        Wait.until(() -> progress(list, 0) == 100, 10);
        list.performItemClick(null, 1, 1);

        // 4000 samples are 16 s of stream, so up to 30 s is allowed for the download, analysis and
        // upload.
        Wait.until(() -> EcgServer.shared().uploads().size() == 1, 30);
        JsonObject up = EcgServer.shared().uploads().get(0);
        assertEquals("09:00:00", up.get("StartTime").getAsString());
        // All 4000 samples go up in the ECG array.
        assertEquals(4000, up.getAsJsonArray("ElectrocardiogramJsonArray").size());
        DataBean row = MyDataDao.queryByProperty(DataBeanDao.Properties.StartTime, "09:00:00").get(0);
        AllResult result = new GSonUtils().Gson2JavaClass(row.getResult());
        // The stored result counts the 18 beats found.
        assertEquals(18, result.UnKnownBeats + result.NormalBeats);
    }

    @Test
    public void theComputeServiceUploadsOnlyThePickedDaysRecordsNotYetUploaded() throws IOException {
        // The only row that is both on the picked day and not yet uploaded.
        DataBean todo = store("2024-03-07", "09:05:00", "09:05:04", 0);
        DataBean done = store("2024-03-07", "10:00:00", "10:00:04", 1);
        // Same start time on another day, so it must be skipped.
        DataBean otherDay = store("2024-03-06", "09:05:00", "09:05:04", 0);
        pickDate();
        ServiceController<ComputeAndUpLoadService> service = run(ComputeAndUpLoadService.class);

        // The finish broadcast marks the end of the service's pass.
        Wait.until(() -> shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> Consts.SelectDateOrder_s_Finish_Action.equals(i.getAction())), 10);
        List<JsonObject> uploads = EcgServer.shared().uploads();
        assertEquals(1, uploads.size());
        JsonObject up = uploads.get(0);
        assertEquals("09:05:00", up.get("StartTime").getAsString());
        // LongTime 4000 is the 4 s duration in milliseconds, and the 1000 file samples go up as
        // the ECG array.
        assertEquals(4000, up.get("LongTime").getAsLong());
        assertEquals(1000, up.getAsJsonArray("ElectrocardiogramJsonArray").size());
        // The first heart-rate value is the stored 75.
        assertEquals(75, up.getAsJsonArray("HeartRateJsonArray").get(0).getAsJsonObject().get("Value").getAsInt());
        MyApplication.getDaoSession().clear();
        DataBeanDao dao = MyApplication.getDaoSession().getDataBeanDao();
        assertEquals(1, dao.load(todo.getId()).getUpLoadState());
        assertEquals(1, dao.load(done.getId()).getUpLoadState());
        assertEquals(0, dao.load(otherDay.getId()).getUpLoadState());
        // The service stops itself once its pass is done.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
