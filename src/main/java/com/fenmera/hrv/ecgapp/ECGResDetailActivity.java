/*
 * Shows the results of one ECG recording session and, for a fresh analysis, saves and uploads
 * them. onCreate binds the views, then initData fills the data fields, either from Intent extras
 * (GetDataType 0) or by loading a stored DataBean and deserializing its AllResult JSON, and
 * setViewsDatas draws the charts from those fields. Raw ECG samples come from a text file with one
 * integer per line. The CalHander 291 branch reads that file for stored records, and
 * SubmitAsyncTask reads it for new ones. Both then use message 292 to draw the ECG chart on the
 * main thread. For a new analysis a database row is inserted with upload state 0, and it becomes 1
 * when the server answers Code 0.
 */
package com.fenmera.hrv.ecgapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.utils.MPChartHelper;
import com.google.gson.Gson;
import com.fenmera.hrv.ecgapp.Alg.ListOperation;
import com.fenmera.hrv.ecgapp.Bean.DataBean;
import com.fenmera.hrv.ecgapp.Bean.DataBeanDao;
import com.fenmera.hrv.ecgapp.Bean.UpLoadBean;
import com.fenmera.hrv.ecgapp.Dao.MyDataDao;
import com.fenmera.hrv.ecgapp.Othors.Consts;
import com.fenmera.hrv.ecgapp.Othors.FileOper;
import com.fenmera.hrv.ecgapp.Othors.GSonUtils;
import com.fenmera.hrv.ecgapp.Othors.HttpUtils;
import com.fenmera.hrv.ecgapp.Othors.SharedPreferencesUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ECGResDetailActivity extends Activity {

    //数据集
    String tempSavePath;
    /**
     * Times in epoch milliseconds, paired by index with List_HR. The chart loop runs over
     * List_HR.length and the upload loop over Time_s.length, so both arrays must have the same
     * length.
     */
    long[] Time_s;
    float[] List_HR;
    /**
     * Beat counts as floats: index 0 normal, 1 unknown, 2 PVC. Only read for a new analysis, where
     * they are truncated into the int counters.
     */
    float[] List_HeartDeseaseRes;
    /**
     * Epoch-millisecond times shared by the body pressure, fatigue and mental pressure arrays;
     * each of those is read at every index below Time_l.length.
     */
    long[] Time_l;
    float[] List_BodyPressure;
    float[] List_Fatigure;
    float[] List_MentalPressure;
    /**
     * Only filled for a new analysis; stored records keep just the derived max, min and mean.
     */
    float[] List_Tempture;

    /**
     * These stay 0 when the temperature array is empty, and are then shown, stored and uploaded as
     * 0.
     */
    float maxTempture = 0;
    float minTempture = 0;
    float meanTempture = 0;
    ListOperation lo = new ListOperation();

    /**
     * Computed from List_HR for a new analysis or read back from the stored result; 0 when List_HR
     * is empty.
     */
    float maxHr = 0;
    float minHr = 0;
    float meanHr = 0;

    // 系统参数
    int sex, Height, Weight;
    String Name;
    // 保存患病个数：正常、未知、室早
    int NormalBeats, UnKnownBeats, PVCBeats;
    // 开始结束时间
    Long timeX_Start, timeX_End;


    /**
     * ECG chart series: HH:mm:ss labels and voltages at matching indexes. The 291 branch appends
     * to them; SubmitAsyncTask replaces both lists before message 292 draws them.
     */
    List<String> Time_ecg = new ArrayList<>();
    List<Float> ecg_list = new ArrayList<>();

    //获取数据类型
    int GetDataType;
    /**
     * Created on the main thread while the Activity is constructed, so both branches run on the
     * main looper. Message 291 is posted from initData during onCreate but handled only after
     * onCreate returns, when Name and the summary fields are already set.
     */
    public final Handler CalHander = new Handler() {
        @Override
        public void handleMessage(Message mes) {
            super.handleMessage(mes);
            if (mes.what == 291) {

                // The stored record whose date and start time locate its ECG file.
                DataBean dbb = (DataBean) mes.obj;
                String startTime = dbb.getStartTime();

                FileOper fo = new FileOper();
                // FileOper builds the path from the user name, the record's stored date and its
                // start time; the reader adds the .txt suffix. If the file cannot be opened, the
                // ECG chart is simply left empty.
                String tempSavePath = fo.getSavePath(Name, dbb.getData(), startTime);
                File file = new File(tempSavePath + ".txt");
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(file);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return;
                }
                BufferedReader br = null;
                InputStreamReader isr = null;
                try {
                    // Each line of the GBK-decoded file must parse as an integer. A bad line ends
                    // the loop in the catch, keeping the samples read so far but never sending
                    // 292.
                    isr = new InputStreamReader(fis, "gbk");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                br = new BufferedReader(isr);
                int index = 0;
                try {
                    SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
                    // Parsing only HH:mm:ss gives a time on the epoch day in the default zone. It
                    // formats back to the same clock time, so the labels start at the recorded
                    // start.
                    Long timeS = format.parse(dbb.getStartTime()).getTime();

                    while (true) {
                        String temp = br.readLine();
                        if (temp == null) break;
                        // Samples are 5 ms apart: sample 200 is labeled one second after the
                        // start, so 08:00:00 becomes 08:00:01.
                        String fd = format.format(index * 5 + timeS);
                        Time_ecg.add(fd);
                        // Scales the raw integer by 3.3 / 4096: a raw 2048 becomes 1.65.
                        float vals = (float) (Integer.valueOf(temp) * 3.3 / 4096.0);
                        ecg_list.add(vals);
                        index++;
                    }
                    br.close();
                    Message ms = new Message();
                    ms.what = 292;
                    // Drawing is deferred to message 292 so the chart is set once, after the whole
                    // file is read.
                    CalHander.sendMessage(ms);

                } catch (Exception e) {
                    e.printStackTrace();

                }
            }

            // Also sent by SubmitAsyncTask from its worker thread; handling it here moves the
            // drawing onto the main thread.
            if (mes.what == 292) {
                MPChartHelper.setLineChart(lineChart_ECG,Time_ecg,ecg_list,"心电图",false,4,true);
            }
        }
    };
    private List<String> titles;
    ImageView iv_Detail_return;
    TextView tv_detail_name, tv_detail_sex, tv_detail_Height, tv_detail_Weight;
    BarChart hr_barChart;
    // 心脏病患预警图
    LinearLayout  Detail_notify;
    TextView tv_Detail_Remder, tv_Detail_RemderDetail;
    //体温数据
    ProgressBar pb_AvTempture, pb_MaxTempture, pb_MinTempture;
    TextView tv_AvTempture, tv_MaxTempture, tv_MinTempture;
    //ECG图
    LineChart lineChart_ECG;
    //心率变异性
    LineChart lineChart;
    //心理压力指数
    LineChart lineChart_Pressure;

    /**
     * Order matters: views must be bound before setViewsDatas writes to them, and initData must
     * fill the arrays that setViewsDatas reads.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ecgresdetail);

        initialViews();
        initData();
        setViewsDatas();
    }

    /***
     * 界面控件在此插入数据
     */
    private void setViewsDatas() {

        tv_detail_name.setText(Name);
        // Sex 0 shows as male and any other value as female; the preference defaults to 0.
        tv_detail_sex.setText(sex == 0 ? "男" : "女");
        tv_detail_Height.setText(Height + "cm");
        tv_detail_Weight.setText(Weight + "kg");

        //心率柱状图
        List<String> hrlabs = new ArrayList<>();
        hrlabs.add("平均心率");
        hrlabs.add("最快心率");
        hrlabs.add("最慢心率");

        List<Float> HRDatas = new ArrayList<>();
        // The mean bar is truncated to a whole number (72.8 shows as 72), while max and min keep
        // their fractions.
        HRDatas.add((float) (int) meanHr);
        HRDatas.add(maxHr);
        HRDatas.add(minHr);

        List<Integer> colors = new ArrayList<>();
        colors.add(Color.rgb(179, 48, 80));
        colors.add(Color.rgb(106, 167, 134));
        colors.add(Color.rgb(53, 194, 209));
        MPChartHelper.setBarChart(hr_barChart, hrlabs, HRDatas, "心率信息图", 12f, null, colors);

        //心脏病患预警图
        if (PVCBeats < 1) {
            tv_Detail_Remder.setText("心跳正常");
            tv_Detail_RemderDetail.setText("一切静好，请您继续保持。");
            Detail_notify.setBackground(getResources().getDrawable(R.drawable.reminder_blue));
        } else {
            tv_Detail_Remder.setText("心跳异常");
            tv_Detail_RemderDetail.setText("\n正常心跳：" + NormalBeats + "个；未知心跳：" + UnKnownBeats + "个；室性早搏：" + PVCBeats + "个。");
            Detail_notify.setBackground(getResources().getDrawable(R.drawable.reminder_red));
        }
        // Rounds the mean half-up to one decimal before display, storage and upload, so 36.47
        // becomes 36.5. The progress bars then take only the integer part, 36.
        meanTempture = new BigDecimal(meanTempture).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
        pb_AvTempture.setProgress((int) meanTempture);
        pb_MaxTempture.setProgress((int) maxTempture);
        pb_MinTempture.setProgress((int) minTempture);
        tv_AvTempture.setText(meanTempture + "℃");
        tv_MaxTempture.setText(maxTempture + "℃");
        tv_MinTempture.setText(minTempture + "℃");

        //心率变异性折线图
        int hrlen = List_HR.length;
        // One default-zone HH:mm:ss formatter serves both line charts.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
        List<String> valTimes = new ArrayList<>();
        List<Float> valHrVal = new ArrayList<>();
        for (int i = 0; i < hrlen; i++) {
            String fd = format.format(Time_s[i]);
            valTimes.add(fd);
            valHrVal.add(List_HR[i]);
        }

        MPChartHelper.setLineChart(lineChart, valTimes, valHrVal, "心率变异图", true, 250, true);

        //心理压力指数；体力疲劳指数
        int len = Time_l.length;
        List<String> valTimess = new ArrayList<>();
        List<Float> DataMental = new ArrayList<>();
        List<Float> DataPhysical = new ArrayList<>();
        List<Float> DataFatigure = new ArrayList<>();
        List<List<Float>> yVals = new ArrayList<>();

        for (int i = 0; i < len; i++) {
            String fd = format.format(Time_l[i]);
            valTimess.add(fd);
            DataFatigure.add(List_Fatigure[i]);
            DataMental.add(List_MentalPressure[i]);
            DataPhysical.add(List_BodyPressure[i]);
        }
        // The order here must match titles below: body pressure, mental pressure, fatigue.
        yVals.add(DataPhysical);
        yVals.add(DataMental);
        yVals.add(DataFatigure);
        titles = new ArrayList<String>();
        titles.add("身体压力");
        titles.add("精神压力");
        titles.add("疲劳指数");

        // The multi-line chart is drawn only with at least three time points; with two or fewer it
        // stays empty.
        if (len > 2) {
            MPChartHelper.setLinesChart(lineChart_Pressure, valTimess, yVals, titles, false, null, 100, true);
        }

        // Only a new analysis is saved and uploaded; reopening a stored record only displays it.
        if (GetDataType == 0) {
            AllResult allResult = new AllResult();
            allResult.TimeData_s = Time_s;
            allResult.HR = List_HR;
            allResult.MaxHR = maxHr;
            allResult.MinHR = minHr;
            allResult.MeanHR = meanHr;
            allResult.TimeData_l = Time_l;
            allResult.Ana_BodyPressure = List_BodyPressure;
            allResult.Ana_Fatigure = List_Fatigure;
            allResult.Ana_MentalPressure = List_MentalPressure;
            allResult.NormalBeats = NormalBeats;
            allResult.UnKnownBeats = UnKnownBeats;
            allResult.PVCBeats = PVCBeats;
            allResult.MaxTempture = maxTempture;
            allResult.MinTempture = minTempture;
            allResult.MeanTempture = meanTempture;
            GSonUtils gs = new GSonUtils();
            // The whole result is stored as one JSON string in the row, and initData's
            // stored-record branch reads it back with Gson2JavaClass.
            String result = gs.JavaClass2Gson(allResult);
            //存数据库
            DataBean dbb = new DataBean();
            dbb.setResult(result);
            dbb.setUpLoadState(0);//0-未上传，1-已上传
            SimpleDateFormat formats = new SimpleDateFormat("HH:mm:ss");
            // Start and end are stored as clock times without a date. The lookups in initData and
            // onPostExecute match on these strings.
            dbb.setStartTime(formats.format(timeX_Start));
            dbb.setEndTime(formats.format(timeX_End));
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
            // Formatting the elapsed milliseconds as a date in GMT renders it as a duration:
            // 3,725,000 ms becomes 01:02:05. Sessions of 24 hours or more wrap around.
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
            String result_time = sdf.format(new Date(timeX_End - timeX_Start));
            dbb.setOnTime(result_time);
            dbb.setSaveState(1);//0-未保存，1-已保存
            dbb.setUser(SharedPreferencesUtils.getShareData(Consts.UserName));
            dbb.setAnaState(1);//1-分析完成；0-未分析
            SimpleDateFormat formatt = new SimpleDateFormat("yyyy-MM-dd");
            // The calendar date of the start is kept here because the time fields carry none; the
            // 291 branch uses it to find the ECG file.
            dbb.setData(formatt.format(timeX_Start));
            MyDataDao.insertDataBean(dbb);

            // The row is inserted with state 0 before the upload starts, so a failed or rejected
            // upload leaves it marked as not uploaded.
            new SubmitAsyncTask().execute();
        }
    }

    //UpLoad Task
    private class SubmitAsyncTask extends AsyncTask<String, Integer, String> {

        /**
         * Runs on a worker thread: reads the raw ECG file, builds JSON arrays for every series,
         * posts them and returns the reply. If the file cannot be opened it returns an empty
         * string, which onPostExecute ignores.
         */
        @Override
        protected String doInBackground(String... urlpath) {
            // tempSavePath comes from the Intent and is opened as given, without the .txt suffix
            // the 291 branch adds.
            File file = new File(tempSavePath == null ? "" : tempSavePath);
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return "";
            }
            BufferedReader br = null;
            JSONObject subobj;
            JSONArray array = new JSONArray();
            InputStreamReader isr;
            try {
                isr = new InputStreamReader(fis, "gbk");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                isr = null;
            }
            br = new BufferedReader(isr);
            int index = 0;
            try {
                SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
                List<String> valTime = new ArrayList<>();
                List<Float> valData = new ArrayList<>();
                while (true) {
                    String temp = br.readLine();
                    if (temp == null) break;
                    subobj = new JSONObject();
                    // Each upload point pairs an absolute epoch time with the raw integer, not the
                    // voltage: sample index 3 gets timeX_Start + 15.
                    subobj.put("Time", timeX_Start + 5 * index);
                    subobj.put("Value", Integer.valueOf(temp));
                    array.put(subobj);

                    String fd = format.format(timeX_Start + 5 * index);
                    valTime.add(fd);
                    float vals = (float) (Integer.valueOf(temp) * 3.3 / 4096.0);
                    valData.add(vals);
                    index++;
                }
                br.close();
                // The ECG fields are replaced with the new lists rather than appended to. Message
                // 292 then has the handler draw them on the main thread.
                Time_ecg = valTime;
                ecg_list = valData;
                CalHander.sendEmptyMessage(292);

            } catch (Exception e) {
                e.printStackTrace();

            }

            JSONArray arrayHR = new JSONArray();
            // Iterates by Time_s length and reads List_HR at the same index.
            int len = Time_s.length;
            for (int i = 0; i < len; i++) {
                JSONObject subhr = new JSONObject();
                try {
                    subhr.put("Time", Time_s[i]);
                    subhr.put("Value", List_HR[i]);
                    arrayHR.put(subhr);

                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }
            JSONArray arrayME = new JSONArray();
            JSONArray arrayBO = new JSONArray();
            JSONArray arrayFA = new JSONArray();

            // Time_l's length drives all three arrays, so each value array must be at least as
            // long.
            int lenhx = Time_l.length;

            for (int i = 0; i < lenhx; i++) {
                // 每个数组各用一个对象，避免共享同一实例
                JSONObject submh = new JSONObject();
                JSONObject subbo = new JSONObject();
                JSONObject subfa = new JSONObject();
                try {
                    submh.put("Time", Time_l[i]);
                    submh.put("Value", List_MentalPressure[i]);
                    arrayME.put(submh);
                    subbo.put("Time", Time_l[i]);
                    subbo.put("Value", List_BodyPressure[i]);
                    arrayBO.put(subbo);
                    subfa.put("Time", Time_l[i]);
                    subfa.put("Value", List_Fatigure[i]);
                    arrayFA.put(subfa);

                } catch (JSONException e) {
                    e.printStackTrace();

                }

            }

            SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
            String starttime = format.format(timeX_Start);

            String EndTime = format.format(timeX_End);
            // The duration is sent as raw milliseconds, unlike the HH:mm:ss string stored in the
            // database.
            long LongTime = timeX_End - timeX_Start;

            // Only the PVC count is reported, as a string.
            String Illness = "" + PVCBeats;

            UpLoadBean upload = new UpLoadBean();

            upload.setElectrocardiogramJsonArray(array.toString());
            upload.setHeartRateJsonArray(arrayHR.toString());
            upload.setFatigueJsonArray(arrayFA.toString());
            upload.setMentalPressureJsonArray(arrayME.toString());
            upload.setPhysicalPressureJsonArray(arrayBO.toString());
            upload.setStartTime(starttime);
            upload.setEndTime(EndTime);
            upload.setLongTime(LongTime);
            upload.setHeartRateAverage(meanHr);
            upload.setHeartRateFast(maxHr);
            upload.setHeartRateLow(minHr);

            upload.setMeanTemperature(meanTempture);
            upload.setHighTemperature(maxTempture);
            upload.setLowTemperature(minTempture);

            upload.setIllness(Illness);

            Gson gson1 = new Gson();
            String requestJson = gson1.toJson(upload);

            // The reply text becomes onPostExecute's argument.
            return HttpUtils.doJsonPost(Consts.UpData, requestJson);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPostExecute(String paramString) {
            super.onPostExecute(paramString);
            // unescapeJava restores the escaped inner quotes. Dropping the first and last
            // characters then removes the outer quote pair, so a reply of length 2 or less is
            // ignored.
            String result = StringEscapeUtils.unescapeJava(paramString);
            int len = result.length();
            if (len > 2) {
                String Jsonresult = result.substring(1, len - 1);
                JSONObject mJson;
                try {
                    mJson = new JSONObject(Jsonresult);
                    String reslt = mJson.getString("Msg");
                    // A missing "Code" throws JSONException. In that case there is no toast and
                    // the row is not marked uploaded; only code 0 marks it.
                    int Code = mJson.getInt("Code");
                    // The toast appears for any reply that carries both Msg and Code, whatever the
                    // code.
                    Toast.makeText(ECGResDetailActivity.this, reslt, Toast.LENGTH_SHORT).show();
                    SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
                    String query_starttime = format.format(timeX_Start);
                    String query_endtime = format.format(timeX_End);
                    // Finds the row saved in setViewsDatas by its HH:mm:ss start and end strings.
                    DataBean dataBean = MyDataDao.queryByProperty(DataBeanDao.Properties.StartTime, DataBeanDao.Properties.EndTime,
                            query_starttime, query_endtime);
                    if (dataBean != null && Code == 0) {
                        dataBean.setUpLoadState(1);
                        MyDataDao.updateDataBean(dataBean);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }


    /**
     * Binds each view once; all later UI code relies on these fields being set.
     */
    private void initialViews() {

        iv_Detail_return = findViewById(R.id.Detail_return);
        // The back icon just closes the screen.
        iv_Detail_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_detail_name = findViewById(R.id.Detail_Name);
        tv_detail_sex = findViewById(R.id.Detail_Sex);
        tv_detail_Height = findViewById(R.id.Detail_Height);
        tv_detail_Weight = findViewById(R.id.Detail_Weight);
        hr_barChart = findViewById(R.id.Detail_HR_BarChart);

        //心脏病患预警
        Detail_notify = findViewById(R.id.Detail_notify);
        tv_Detail_Remder = findViewById(R.id.Detail_Remder);
        tv_Detail_RemderDetail = findViewById(R.id.Detail_RemderDetail);

        //体温
        pb_AvTempture = findViewById(R.id.pb_Detail_AvTempture);
        pb_MaxTempture = findViewById(R.id.pb_Detail_MaxTempture);
        pb_MinTempture = findViewById(R.id.pb_Detail_MinTempture);

        tv_AvTempture = findViewById(R.id.tv_Detail_AvTempture);
        tv_MaxTempture = findViewById(R.id.tv_Detail_MaxTempture);
        tv_MinTempture = findViewById(R.id.tv_Detail_MinTempture);

        //ECG
        lineChart_ECG = findViewById(R.id.Detail_ECG);

        //心率变异
        lineChart = findViewById(R.id.Detail_RR);

        //心理压力
        lineChart_Pressure = findViewById(R.id.Detail_Pressure);

    }

    /**
     * Fills the data fields from one of two sources, then reads the user profile that both sources
     * share.
     */
    private void initData() {

        Intent intent = getIntent();

        //获取数据类型
        GetDataType = intent.getIntExtra(Consts.GetDataType, 0);

        //0为新分析
        if (GetDataType == 0) {
            // A new analysis gets every series through the Intent; the ECG file path is used later
            // by SubmitAsyncTask.
            tempSavePath = intent.getStringExtra(Consts.TempSavePath);
            timeX_Start = intent.getLongExtra(Consts.StartDate, 0);
            timeX_End = intent.getLongExtra(Consts.EndDate, 0);
            Time_s = intent.getLongArrayExtra(Consts.List_Times);
            List_HR = intent.getFloatArrayExtra(Consts.List_HR);
            List_HeartDeseaseRes = intent.getFloatArrayExtra(Consts.HeartDeseaseRes);
            NormalBeats = (int) List_HeartDeseaseRes[0];
            UnKnownBeats = (int) List_HeartDeseaseRes[1];
            PVCBeats = (int) List_HeartDeseaseRes[2];

            Time_l = intent.getLongArrayExtra(Consts.List_Timel);
            List_BodyPressure = intent.getFloatArrayExtra(Consts.List_BodyPressure);
            List_Fatigure = intent.getFloatArrayExtra(Consts.List_Fatigure);
            List_MentalPressure = intent.getFloatArrayExtra(Consts.List_MentalPressure);

            List_Tempture = intent.getFloatArrayExtra(Consts.List_Tempture);
            // Statistics are computed only for non-empty arrays; otherwise the fields keep their 0
            // defaults.
            if (List_Tempture.length > 0) {
                maxTempture = lo.max_List_Val_f(List_Tempture);
                minTempture = lo.min_List_Val_f(List_Tempture);
                meanTempture = lo.mean_float(List_Tempture);
            }

            if (List_HR.length > 0) {
                maxHr = lo.max_List_Val_f(List_HR);
                minHr = lo.min_List_Val_f(List_HR);
                meanHr = lo.mean_float(List_HR);
            }

        } else {

            // Any type other than 0 reopens a saved record found by its HH:mm:ss start string, and
            // the first match is used.
            String StartTime = intent.getStringExtra(Consts.StartTime);
            List<DataBean> list = MyDataDao.queryByProperty(DataBeanDao.Properties.StartTime, StartTime);
            Log.d("startTime", StartTime);
            if (list.size() > 0) {
                GSonUtils gSonUtils = new GSonUtils();
                AllResult result = gSonUtils.Gson2JavaClass(list.get(0).getResult());
                Time_s = result.TimeData_s;
                List_HR = result.HR;
                NormalBeats = result.NormalBeats;
                UnKnownBeats = result.UnKnownBeats;
                PVCBeats = result.PVCBeats;
                Time_l = result.TimeData_l;
                List_BodyPressure = result.Ana_BodyPressure;
                List_Fatigure = result.Ana_Fatigure;
                List_MentalPressure = result.Ana_MentalPressure;
                maxTempture = result.MaxTempture;
                minTempture = result.MinTempture;
                meanTempture = result.MeanTempture;
                maxHr = result.MaxHR;
                minHr = result.MinHR;
                meanHr = result.MeanHR;
                // The ECG file is loaded through message 291, after setViewsDatas has already
                // drawn the summary charts.
                Message ms = new Message();
                ms.what = 291;
                ms.obj = list.get(0);
                CalHander.sendMessage(ms);
            }
        }

        // The user profile comes from shared preferences in both branches; it is read after
        // message 291 is queued but before it is handled.
        sex = SharedPreferencesUtils.getIntShareData(Consts.UerSex, 0);
        Weight = SharedPreferencesUtils.getIntShareData(Consts.UserWeight, 0);
        Height = SharedPreferencesUtils.getIntShareData(Consts.UserHeight, 0);
        Name = SharedPreferencesUtils.getShareData(Consts.UserName);

    }


}
