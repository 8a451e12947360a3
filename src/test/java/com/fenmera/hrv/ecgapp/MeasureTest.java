/*
 * Robolectric tests that drive a simulated ECG patch through the live measuring screen and into
 * the result screen. They check the values shown on screen, the saved sample file, the database
 * row and the upload that the shared test server receives. Each test calls measure, which installs
 * a patch, opens the measuring screen from the main list and advances the main looper until the
 * first analysis shows. exit then ends the session through the confirm dialog and loads the named
 * sample file into samples. The server, patch, controller and samples fields carry state between
 * these helpers within one test, so exit must follow measure.
 */
package com.fenmera.hrv.ecgapp;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmera.hrv.ecgapp.Bean.DataBean;
import com.fenmera.hrv.ecgapp.Bean.DataBeanDao;
import com.fenmera.hrv.ecgapp.Dao.MyDataDao;
import com.fenmera.hrv.ecgapp.Othors.Consts;
import com.fenmera.hrv.ecgapp.Othors.SharedPreferencesUtils;
import com.fenmera.hrv.ecgapp.host.EcgPatch;
import com.fenmera.hrv.ecgapp.host.EcgServer;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MeasureTest {

    // 30 s with an R peak every 150 samples at 250 samples/s: 100 bpm
    private static final int[] LIVE = Signals.ecg(7500, 150);
    /**
     * Obtained through EcgServer.shared(), so setUp resets it before each test; uploads counted
     * here then come from the current test alone.
     */
    private EcgServer server;
    /**
     * Set by measure; the first test toggles its lead-off state to drive the screen's indicator.
     */
    private EcgPatch patch;
    /**
     * Set by measure and torn down either by exit or by a test directly; the last test shows that
     * destroying it also writes the sample file.
     */
    private ActivityController<MeasureActivity> controller;
    /**
     * Filled in by exit with the lines of the file named in the result intent; it stays null until
     * exit runs.
     */
    private List<String> samples;

    @Before
    public void setUp() {
        server = EcgServer.shared();
        server.reset();
        // Stored rows carry this user name, and the tests query the database by it.
        SharedPreferencesUtils.putShareData(Consts.UserName, "张三");
    }

    @Test
    public void liveMeasurementShowsTheSignalAndHandsItOn() throws Exception {
        MeasureActivity measure = measure();
        // With LIVE's 150-sample beat spacing at 250 samples/s, 60 × 250 / 150 gives 100, shown in
        // both heart-rate fields.
        assertEquals("100", text(measure, R.id.tv_temp_HR));
        assertEquals("100", text(measure, R.id.tv_HR));
        assertEquals("心率正常", text(measure, R.id.reminder));
        assertEquals("身体压力(100)", text(measure, R.id.tv_BodyPressurev));
        assertEquals("精神压力(20)", text(measure, R.id.tv_MeantalPressurev));
        assertEquals("疲劳指数(100)", text(measure, R.id.tv_Fatigurev));
        assertEquals("压力大", text(measure, R.id.tv_BodyPressure_res));
        assertEquals("37.2℃", text(measure, R.id.tempture));
        // The patch's battery reading of 3.5 selects the batter80 background.
        assertEquals(R.drawable.batter80, shadowOf(measure.findViewById(R.id.MyBatterView).getBackground()).getCreatedFromResId());
        View leadOff = measure.findViewById(R.id.ele_Off);
        patch.leadOff(true);
        // The lead-off change reaches the view through the main looper, so the looper is idled
        // before each visibility check.
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, leadOff.getVisibility());
        patch.leadOff(false);
        shadowOf(getMainLooper()).idle();
        assertEquals(View.INVISIBLE, leadOff.getVisibility());

        Intent result = exit();
        assertEquals(ECGResDetailActivity.class.getName(), result.getComponent().getClassName());
        // GetDataType 0 marks a freshly measured result; storedResultReopensWithItsTrace uses 1 to
        // reopen a stored row.
        assertEquals(0, result.getIntExtra(Consts.GetDataType, -1));
        assertEquals(measure.listPPGData1.size(), samples.size());
        // The file holds the stream in order from its first sample, so it matches LIVE element by
        // element for as many samples as the screen collected.
        for (int i = 0; i < samples.size(); i++) {
            assertEquals(LIVE[i], Integer.parseInt(samples.get(i)));
        }
    }

    @Test
    public void newResultIsShownStoredAndUploaded() throws Exception {
        measure();
        // Opening the result screen from exit's intent starts the storing and upload that the rest
        // of this test waits for.
        ECGResDetailActivity detail = Robolectric.buildActivity(ECGResDetailActivity.class, exit()).setup().get();
        assertEquals("张三", text(detail, R.id.Detail_Name));
        assertEquals(100f, ((BarChart) detail.findViewById(R.id.Detail_HR_BarChart)).getData().getDataSetByIndex(0).getEntryForIndex(0).getY(), 0);
        assertTrue(points(detail, R.id.Detail_RR) > 10);
        assertEquals("37.2℃", text(detail, R.id.tv_Detail_AvTempture));
        // The upload runs off the main thread; its toast, whose text is the uploaded sample count,
        // is polled for up to 10 s.
        Wait.until(() -> ShadowToast.getLatestToast() != null, 10);
        assertEquals(String.valueOf(samples.size()), ShadowToast.getTextOfLatestToast());
        assertEquals(samples.size(), points(detail, R.id.Detail_ECG));
        JsonObject up = server.uploads().get(0);
        assertEquals(samples.size(), up.getAsJsonArray("ElectrocardiogramJsonArray").size());
        assertEquals(100f, up.get("HeartRateAverage").getAsFloat(), 0);
        List<DataBean> rows = MyDataDao.queryByProperty(DataBeanDao.Properties.User, "张三");
        // Exactly one row per measurement, with upload state 1 once the server has accepted it.
        assertEquals(1, rows.size());
        assertEquals(1, rows.get(0).getUpLoadState());
    }

    @Test
    public void storedResultReopensWithItsTrace() throws Exception {
        measure();
        Intent result = exit();
        Robolectric.buildActivity(ECGResDetailActivity.class, result).setup();
        // The row to reopen exists only after the first result screen has finished its work, which
        // the toast signals.
        Wait.until(() -> ShadowToast.getLatestToast() != null, 10);
        DataBean row = MyDataDao.queryByProperty(DataBeanDao.Properties.User, "张三").get(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ECGResDetailActivity.class);
        intent.putExtra(Consts.StartTime, row.getStartTime());
        // Mode 1, together with the row's StartTime, reopens a stored record instead of a fresh
        // result.
        intent.putExtra(Consts.GetDataType, 1);
        ECGResDetailActivity reopened = Robolectric.buildActivity(ECGResDetailActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        assertEquals(samples.size(), points(reopened, R.id.Detail_ECG));
        assertTrue(points(reopened, R.id.Detail_RR) > 10);
        assertEquals("37.2℃", text(reopened, R.id.tv_Detail_AvTempture));
        // Reopening a stored record adds no second upload.
        assertEquals(1, server.uploads().size());

        // Without its sample file the record still opens, with no trace
        assertTrue(new File(result.getStringExtra(Consts.TempSavePath)).delete());
        reopened = Robolectric.buildActivity(ECGResDetailActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        // Without the file the chart gets no data at all, which points reports as 0.
        assertEquals(0, points(reopened, R.id.Detail_ECG));
        assertEquals("37.2℃", text(reopened, R.id.tv_Detail_AvTempture));
    }

    @Test
    public void measurementWhoseFileCannotBeMadeIsShownAndStoredNotUploaded() throws Exception {
        // A file where the user's folder goes
        assertTrue(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "张三").createNewFile());
        // With a plain file occupying the folder's name, the app cannot create the user's folder,
        // so no sample file can be written.
        MeasureActivity measure = measure();
        assertEquals("100", text(measure, R.id.tv_HR));
        // Ends the session by hand rather than through exit, because exit would read the sample
        // file that does not exist.
        measure.findViewById(R.id.bt_end).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        ECGResDetailActivity detail = Robolectric.buildActivity(ECGResDetailActivity.class, shadowOf(measure).getNextStartedActivity()).setup().get();
        controller.pause().stop().destroy();
        assertTrue(points(detail, R.id.Detail_RR) > 10);
        // Gives the result screen's background work 2 s before checking that no trace was loaded
        // and nothing was sent.
        Wait.run(2);
        assertEquals(0, points(detail, R.id.Detail_ECG));
        // The row is still stored, but it is left at upload state 0.
        assertEquals(0, MyDataDao.queryByProperty(DataBeanDao.Properties.User, "张三").get(0).getUpLoadState());
        assertEquals(0, server.uploads().size());
    }

    @Test
    public void eachPassMovesTheIndicesAtMostTen() throws Exception {
        // 100 bpm until after the first pass (the stream starts near 5 s, the pass at 20 s), then 80 bpm
        int[] live = new int[7650];
        // 3900 samples at 150 per beat are 15.6 s at 100 bpm; the remaining 3750 at 187 per beat
        // (60 × 250 / 187 ≈ 80 bpm) add 15 s more.
        System.arraycopy(Signals.ecg(3900, 150), 0, live, 0, 3900);
        System.arraycopy(Signals.ecg(3750, 187), 0, live, 3900, 3750);
        MeasureActivity measure = measure(live);
        // Shown as computed on an even rhythm: body 50 + 2 (100 - 60) clamped to 100, mental 20 + 20 LF/HF with
        // LF/HF 0, fatigue 100 - 1.5 RMSSD with RMSSD 0
        assertEquals("身体压力(100)", text(measure, R.id.tv_BodyPressurev));
        assertEquals("精神压力(20)", text(measure, R.id.tv_MeantalPressurev));
        assertEquals("疲劳指数(100)", text(measure, R.id.tv_Fatigurev));
        for (int i = 0; i < 100; i++) { // 10 s more of the stream
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // The next pass, 20 s later, sees 12 beats at 80 bpm: raw body about 80, mental 100, fatigue about 73
        awaitChange(measure, "身体压力(100)", 30);
        // Each index moves exactly 10 toward its raw value: body 100 → 90 toward 80, mental 20 →
        // 30 toward 100, fatigue 100 → 90 toward 73.
        assertEquals("身体压力(90)", text(measure, R.id.tv_BodyPressurev));
        assertEquals("精神压力(30)", text(measure, R.id.tv_MeantalPressurev));
        assertEquals("疲劳指数(90)", text(measure, R.id.tv_Fatigurev));
        // Closed without the exit dialog, the screen still saves every sample
        controller.pause().stop().destroy();
        // The file's line count is compared with the screen's in-memory sample list.
        assertEquals(measure.listPPGData1.size(), Files.readAllLines(new File(measure.save_file_Path).toPath()).size());
    }

    private MeasureActivity measure() throws Exception {
        return measure(LIVE);
    }

    /** With a patch streaming live: from MainActivity's 实时测量 to the measuring screen until its first analysis shows. */
    private MeasureActivity measure(int[] live) throws Exception {
        // The empty map offers no stored recordings, so the patch serves only the live stream.
        patch = new EcgPatch(live, Collections.emptyMap());
        patch.setTemperature(37.2);
        patch.setBattery(3.5);
        patch.install();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.main_listview);
        // Position 0 of the main list must be the live-measurement entry for the click below to
        // open the measuring screen.
        assertEquals("实时测量", list.getItemAtPosition(0));
        list.performItemClick(null, 0, 0);
        // The start is polled for up to 5 s rather than expected at once.
        Wait.until(() -> shadowOf(main).peekNextStartedActivity() != null, 5);
        controller = Robolectric.buildActivity(MeasureActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        // The stream runs on the main looper, 100 ms a packet; the analysis thread starts at 20 s.
        for (int i = 0; i < 200; i++) {
            // Two hundred steps of 100 ms bring the clock to the analysis start; the 2 ms real
            // sleep lets threads off the looper keep up with the packets.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(2);
        }
        MeasureActivity measure = controller.get();
        // Before analysis the field shows only its bare label, so the wait ends as soon as a value
        // is appended.
        awaitChange(measure, "身体压力", 5);
        return measure;
    }

    /** Lets the analysis thread run, with the looper's clock held, until body pressure no longer shows before. */
    private static void awaitChange(MeasureActivity measure, String before, int seconds) throws Exception {
        // The wait is bounded at seconds × 100 steps of 10 ms real time, for example 30 → 3000
        // steps; on timeout it returns silently, and the caller's assertions then fail.
        for (int i = 0; i < seconds * 100 && text(measure, R.id.tv_BodyPressurev).equals(before); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
    }

    /** Exits through bt_end and the dialog; returns the started intent and reads the sample file it names. */
    private Intent exit() throws Exception {
        MeasureActivity measure = controller.get();
        measure.findViewById(R.id.bt_end).performClick();
        // Confirms the exit dialog; idling lets the confirm handler start the result screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Intent result = shadowOf(measure).getNextStartedActivity();
        // The file is read only after teardown, so it includes what the screen writes when it is
        // destroyed.
        controller.pause().stop().destroy();
        samples = Files.readAllLines(new File(result.getStringExtra(Consts.TempSavePath)).toPath());
        return result;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int points(Activity activity, int id) {
        LineChart chart = activity.findViewById(id);
        // A chart that was never given data returns null, which counts as zero points.
        return chart.getData() == null ? 0 : chart.getData().getEntryCount();
    }
}
