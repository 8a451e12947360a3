/*
 * Started with a day, it runs one background thread. The thread takes every DataBean whose Data
 * equals that day and uploads each one whose UpLoadState is 0. Each upload is rebuilt from the
 * stored AllResult JSON and the saved ECG text file, posted to Consts.UpData, and the row is
 * marked 1 only when the reply's Code is 0. After the loop it broadcasts
 * SelectDateOrder_s_Finish_Action and stops itself.
 */
package com.fenmera.hrv.ecgapp.Services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.google.gson.Gson;
import com.fenmera.hrv.ecgapp.AllResult;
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
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads the stored records of one day (extras "YEAR", "MONTH" 1-12, "DAY") that are not yet
 * uploaded, rebuilt from their stored AllResult and ECG file, then tells HistoryDataFragment2 and
 * stops.
 */
public class ComputeAndUpLoadService extends Service {
    String TAG = "ComputeAndUpLoadService";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Missing extras default to 0, which gives the string "0-00-00".
        int YEAR = intent.getIntExtra("YEAR", 0);
        int MONTH = intent.getIntExtra("MONTH", 0);
        int DAY = intent.getIntExtra("DAY", 0);
        // Month and day below 10 get a leading zero to match the yyyy-MM-dd text stored in Data,
        // so MONTH 5 becomes "05" while 12 stays "12".
        final String date = YEAR + "-" + (MONTH > 9 ? "" : "0") + MONTH + "-" + (DAY > 9 ? "" : "0") + DAY;
        // Database reads, file reading and HTTP all block, so the work runs on its own thread and
        // onStartCommand returns at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<DataBean> dataBeans = MyDataDao.queryByProperty(DataBeanDao.Properties.Data, date);
                for (DataBean dataBean : dataBeans) {
                    // Rows already marked 1 are skipped, so starting again for the same day
                    // retries only rows not yet accepted.
                    if (dataBean.getUpLoadState() == 0) {
                        upLoad(dataBean);
                    }
                }
                // The broadcast goes out whatever each upload's outcome was; receivers learn that
                // the run has finished, not how it went.
                Intent finish = new Intent();
                finish.setAction(Consts.SelectDateOrder_s_Finish_Action);
                sendBroadcast(finish);
                stopSelf();
            }
        }).start();
        // If the process is killed during an upload, the service is not restarted, and rows not
        // yet sent stay 0 for the next run.
        return START_NOT_STICKY;
    }

    private void upLoad(DataBean dataBean) {
        AllResult allresult = new GSonUtils().Gson2JavaClass(dataBean.getResult());
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long StartTime = 0;
        long EndTime = 0;
        try {
            // If parsing fails, the times not yet parsed stay 0, and the ECG sample times then
            // count from 0.
            StartTime = formatter.parse(dataBean.getData() + " " + dataBean.getStartTime()).getTime();
            EndTime = formatter.parse(dataBean.getData() + " " + dataBean.getEndTime()).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // One sample a line, 5 ms apart, as the download code writes and uploads them.
        FileOper fo = new FileOper();
        // The file is located by the current user name, the record's date and "<StartTime>.txt",
        // so it must have been saved under the same user.
        String save_file_Path = fo.getSavePath(SharedPreferencesUtils.getShareData(Consts.UserName), dataBean.getData(), dataBean.getStartTime() + ".txt");
        JSONArray ECGEntity = new JSONArray();
        int nECGCount = 0;
        try {
            // The file is read as GBK text and each line has to be an integer. A bad line or a
            // missing file ends the read and keeps the samples gathered so far.
            BufferedReader bufferedReader_ecg = new BufferedReader(new InputStreamReader(new FileInputStream(new File(save_file_Path)), "gbk"));
            String lineTxt_ecg = null;
            while ((lineTxt_ecg = bufferedReader_ecg.readLine()) != null) {
                JSONObject ECGSubEntity = new JSONObject();
                // For example, the third sample (nECGCount 2) gets StartTime + 10.
                ECGSubEntity.put("Time", StartTime + nECGCount * 5);
                ECGSubEntity.put("Value", Integer.valueOf(lineTxt_ecg));
                ECGEntity.put(ECGSubEntity);
                nECGCount++;
            }
            bufferedReader_ecg.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        JSONArray HeartRateEntity = new JSONArray();
        // Pairs TimeData_s[i] with HR[i] truncated to int, so HR needs at least as many entries as
        // TimeData_s.
        int numHr = allresult.TimeData_s.length;
        for (int i = 0; i < numHr; i++) {
            JSONObject HeartRateSubEntity = new JSONObject();
            try {
                HeartRateSubEntity.put("Time", allresult.TimeData_s[i]);
                HeartRateSubEntity.put("Value", (int) allresult.HR[i]);
                HeartRateEntity.put(HeartRateSubEntity);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        JSONArray MentalPressureEntity = new JSONArray();
        JSONArray PhysicalPressureEntity = new JSONArray();
        JSONArray FatigueEntity = new JSONArray();
        // Each index of TimeData_l adds one point, with the same time, to the mental, physical and
        // fatigue arrays.
        int numList_L = allresult.TimeData_l.length;
        for (int i = 0; i < numList_L; i++) {
            JSONObject SubEntity = new JSONObject();
            JSONObject PhysicalSubEntity = new JSONObject();
            JSONObject FatigueSubEntity = new JSONObject();
            try {
                SubEntity.put("Time", allresult.TimeData_l[i]);
                SubEntity.put("Value", allresult.Ana_MentalPressure[i]);
                MentalPressureEntity.put(SubEntity);
                PhysicalSubEntity.put("Time", allresult.TimeData_l[i]);
                PhysicalSubEntity.put("Value", allresult.Ana_BodyPressure[i]);
                PhysicalPressureEntity.put(PhysicalSubEntity);
                FatigueSubEntity.put("Time", allresult.TimeData_l[i]);
                FatigueSubEntity.put("Value", allresult.Ana_Fatigure[i]);
                FatigueEntity.put(FatigueSubEntity);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        UpLoadBean upload = new UpLoadBean();
        upload.setElectrocardiogramJsonArray(ECGEntity.toString());
        upload.setHeartRateJsonArray(HeartRateEntity.toString());
        upload.setFatigueJsonArray(FatigueEntity.toString());
        upload.setMentalPressureJsonArray(MentalPressureEntity.toString());
        upload.setPhysicalPressureJsonArray(PhysicalPressureEntity.toString());
        upload.setStartTime(dataBean.getStartTime());
        upload.setEndTime(dataBean.getEndTime());
        upload.setLongTime(EndTime - StartTime);
        upload.setHeartRateAverage(allresult.MeanHR);
        upload.setHeartRateFast(allresult.MaxHR);
        upload.setHeartRateLow(allresult.MinHR);
        upload.setMeanTemperature(allresult.MeanTempture);
        upload.setHighTemperature(allresult.MaxTempture);
        upload.setLowTemperature(allresult.MinTempture);
        upload.setIllness(allresult.PVCBeats + "");
        Gson gson = new Gson();
        String result = HttpUtils.doJsonPost(Consts.UpData, gson.toJson(upload));

        // After unescapeJava undoes backslash escapes, the first and last characters are cut off,
        // and the code treats them as enclosing quotes around the JSON object.
        String UnEscapeRet = StringEscapeUtils.unescapeJava(result);
        // The "" from a failed POST skips this block and leaves the row at 0 for a later run.
        if (UnEscapeRet.length() > 2) {
            String exValue = UnEscapeRet.substring(1, UnEscapeRet.length() - 1);
            try {
                JSONObject jsonObject = new JSONObject(exValue);
                int Code = jsonObject.getInt("Code");
                Log.d(TAG, dataBean.getStartTime() + " Code=" + Code);
                // Only Code 0 marks the row uploaded; any other code is just logged.
                if (Code == 0) {
                    dataBean.setUpLoadState(1);
                    MyDataDao.updateDataBean(dataBean);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
