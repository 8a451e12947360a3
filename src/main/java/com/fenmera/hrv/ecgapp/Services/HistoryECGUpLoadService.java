/*
 * Downloads one day's stored ECG recording from a Bluetooth LE device, analyses it beat by beat
 * and uploads the samples with the derived heart-rate and HRV results. onStartCommand takes the
 * day, scans for the device by name, connects, enables notifications and sends a time-calibration
 * command. Notification packets are sorted by length and type byte: the folder list triggers a
 * 0xCC query for the day, 0xCD replies are offered to the app by broadcast, and 0xA8 packets carry
 * samples. A SelectDateOrder broadcast back to OrderReceiver picks one recording, resets the
 * per-recording state, opens the sample file and requests the data. mhandler writes each sample to
 * the file and runs native beat detection; past 90% of the expected bytes it stores a summary
 * DataBean and starts SubmitAsyncTask, which posts everything and marks the record uploaded.
 */
package com.fenmera.hrv.ecgapp.Services;

import android.app.Service;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.utils.HexUtil;
import com.google.gson.Gson;
import com.fenmera.hrv.ecgapp.Alg.ListOperation;
import com.fenmera.hrv.ecgapp.Alg.MentalPressureIndex;
import com.fenmera.hrv.ecgapp.Alg.PPGAlg;
import com.fenmera.hrv.ecgapp.AllResult;
import com.fenmera.hrv.ecgapp.Bean.DataBean;
import com.fenmera.hrv.ecgapp.Bean.DataBeanDao;
import com.fenmera.hrv.ecgapp.Bean.UpLoadBean;
import com.fenmera.hrv.ecgapp.Dao.MyDataDao;
import com.fenmera.hrv.ecgapp.Othors.BleTools;
import com.fenmera.hrv.ecgapp.Othors.ByteUtils;
import com.fenmera.hrv.ecgapp.Othors.Consts;
import com.fenmera.hrv.ecgapp.Othors.FileOper;
import com.fenmera.hrv.ecgapp.Othors.GSonUtils;
import com.fenmera.hrv.ecgapp.Othors.HttpUtils;
import com.fenmera.hrv.ecgapp.Othors.SharedPreferencesUtils;
import com.daltanor.ecglib.NativieUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields below hold one session's state, shared by the BLE callbacks, mhandler, OrderReceiver
 * and SubmitAsyncTask; OrderReceiver resets the per-recording part each time a recording is
 * chosen.
 */
public class HistoryECGUpLoadService extends Service {
    String TAG = "HistoryECGUpLoadService";
    /**
     * These are the service, notify and write characteristics of the device; Read subscribes to
     * UUID_NOTIFY under UUID_SERVICE, and writeCommand targets the write characteristic.
     */
    public static final UUID UUID_SERVICE = UUID.fromString("8653000a-43e6-47b7-9cb0-5fc21d4ae340");
    public static final UUID UUID_NOTIFY = UUID.fromString("8653000b-43e6-47b7-9cb0-5fc21d4ae340");
    public static final UUID UUID_WRITE = UUID.fromString("8653000c-43e6-47b7-9cb0-5fc21d4ae340");
    /**
     * Set by startScan on a name match; every later write and notify goes to this device, so
     * nothing can be sent before a scan hit.
     */
    BleDevice ECGDevice;
    boolean isBonded = false;
    boolean bConnect = false;
    BluetoothGattService service;
    BluetoothGattCharacteristic characteristic_WRITE;
    BluetoothGattCharacteristic characteristic_READ;
    /**
     * Built in onStartCommand from the current time with type byte 0xA1, and sent once
     * notifications are enabled.
     */
    byte[] TimeCalibration;
    /**
     * Fixed frame written by the 0xBB branch of mhandler, 200 ms after OrderReceiver sends the
     * 0xAA request.
     */
    byte[] BB = {(byte) 0xAC, (byte) 0xEB, (byte) 0xBB, (byte) 0x0F, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x0C, (byte) 0x47, (byte) 0xAD, (byte) 0xEF};
    /**
     * Fixed frame written after every 2000 received sample bytes in onCharacteristicChanged, and
     * every 5 s by the 0xB2 thread.
     */
    byte[] ResponseTemptQE = {(byte) 0xAC, (byte) 0xEB, (byte) 0xB2, (byte) 0x0F, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x66, (byte) 0x17, (byte) 0xAD, (byte) 0xEF};

    /**
     * Day requested by the starting intent; each folder entry from the device is compared against
     * these three values.
     */
    int YEAR;
    int MONTH;
    int DAY;
    String QueryData;
    /**
     * Start time of the chosen recording as HH:mm:ss; it names the sample file and, together with
     * the day, gives StartTime.
     */
    String queryTime;
    List<String> low_StartTime = new ArrayList<String>();
    /**
     * Becomes true once notifications are on; the 0xB2 loop runs while it stays true, and onUnbind
     * and onDestroy clear it.
     */
    boolean isbConnect = false;
    /**
     * Holds the four date bytes of the matched folder entry (big-endian two-byte year, month,
     * day), then three time bytes; the time is zeroed for the 0xCC request, and the date part is
     * reused when forwarding a 0xCD reply.
     */
    byte[] selDataByte = new byte[7];
    BleTools bleTools = new BleTools();
    byte[] selDataByte_file = new byte[15];
    /**
     * Counts ECG payload bytes received for the current recording, 50 per 0xA8 packet;
     * OrderReceiver resets it.
     */
    int fileSize = 0;
    /**
     * Recording size decoded from the last 0xCD reply.
     */
    int fileTotalSize = 0;
    /**
     * Expected size passed in with the selection; reaching it exactly closes the file, and passing
     * 90% of it triggers the save and upload.
     */
    int selFileTotalSize = 0;
    boolean sendFlag = true;
    /**
     * Counts samples fed to the beat detector; beat positions are counted back from it.
     */
    public int ecgNum;
    /**
     * Output of NativieUtils.BeatDetectAndClassify2: res[0] is non-zero when a beat is reported
     * and gives how many samples back it lies, and res[1] gives its type code.
     */
    int[] res = {0, 0, 0};
    int UnknowBeatNum;
    int NormalBeatNum;
    int PVCNum;
    /**
     * OrderReceiver opens it in append mode for each recording; it holds one decimal sample per
     * line, which SubmitAsyncTask reads back.
     */
    private BufferedWriter bw;  //原始ecg存文件
    String save_Year, save_Month, save_Day, save_Hour, save_Minute, save_Second, save_file_Path;
    /**
     * Sample indices of normal and unknown beats, in detection order; PVC beats are left out, so
     * RR intervals only span these two types.
     */
    List<Integer> ppgRpos;
    /**
     * Epoch milliseconds of the recording start, parsed from the day and queryTime; sample n lies
     * at StartTime + n * 5.
     */
    Long StartTime;
    /**
     * Set when the result is saved: StartTime plus 5 ms for each received sample.
     */
    Long EndTime;
    /**
     * Timestamp of each heart-rate value; it grows in step with List_HR, so index i of both lists
     * belongs together.
     */
    List<Long> List_Time_S;
    /**
     * Timestamp of each HRV result; it grows in step with the three index lists below, one entry
     * each per result.
     */
    List<Long> List_Time_L;
    List<Integer> List_HR = new ArrayList<Integer>();
    float minHr;
    float maxHr;
    float meanHr;
    /**
     * The last stored value of each of these lists limits the next change to 10 either way.
     */
    List<Float> List_BodyPressure = new ArrayList<Float>();
    List<Float> List_Fatigure = new ArrayList<Float>();
    List<Float> List_MentalPressure = new ArrayList<Float>();
    ListOperation lo = new ListOperation();
    byte[] AB_Order;
    /**
     * Set to 1 once the result has been saved and the upload started, so that happens at most once
     * per recording; OrderReceiver resets it to 0.
     */
    int fileSaveOverFlag=0;
    BluetoothGatt gatt;
    PowerManager.WakeLock mWakeLock;

    /**
     * Zeroes the beat counters, creates the R-position and time lists, registers the selection
     * receiver and resets the native detector, then takes a wake lock that is held until
     * onDestroy.
     */
    @Override
    public void onCreate() {
        Log.d(TAG, "HistoryECGUpLoadService_onCreate");
        super.onCreate();
        ecgNum = 0;
        NormalBeatNum = 0;
        UnknowBeatNum = 0;
        PVCNum = 0;
        ppgRpos = new ArrayList<Integer>();
        registerReceiver(OrderReceiver, mOrderFilter());
        List_Time_S = new ArrayList<Long>();
        List_Time_L = new ArrayList<Long>();
        NativieUtils.ResetBDAC();
        acquireWakeLock();
    }


    /**
     * Stops the 0xB2 loop and drops every BLE link.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG, "HistoryECGUpLoadService_onUnbind");
        isbConnect = false;
        BleManager.getInstance().disconnectAllDevice();
        return super.onUnbind(intent);
    }

    /**
     * Takes a partial wake lock so the CPU keeps running with the screen off during a long
     * transfer; the null check stops a second call from taking another lock. The lock has no
     * timeout, so only releaseWakeLock frees it.
     */
    private void acquireWakeLock() {
        if (null == mWakeLock) {
            PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "HistoryECGUpLoadService");
            if (null != mWakeLock) {
                mWakeLock.acquire();
            }
        }
    }

    /**
     * Setting the field to null after release lets a later acquireWakeLock take a new lock and
     * turns a repeated call into a no-op.
     */
    private void releaseWakeLock() {
        if (null != mWakeLock) {
            mWakeLock.release();
            mWakeLock = null;
        }

    }

    /**
     * Each start drops the link and scans again for the day in the intent. Month and day are
     * padded to two digits (month 3 becomes "03", while 11 stays "11"), so QueryData and the day
     * folder name used for the file keep a fixed width.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {//系统重启服务时没有日期
            stopSelf();
            return START_NOT_STICKY;
        }
        YEAR = intent.getIntExtra("YEAR", 0);
        MONTH = intent.getIntExtra("MONTH", 0);
        DAY = intent.getIntExtra("DAY", 0);
        save_Year = YEAR + "";
        save_Month = (MONTH > 9 ? "" : "0") + MONTH;
        save_Day = (DAY > 9 ? "" : "0") + DAY;
        QueryData = save_Year + "-" + save_Month + "-" + save_Day;
        Log.d(TAG, "1、onStartCommand");
        // Limits the scan to the configured device name.
        bleTools.setScanRule(null, new String[]{Consts.DeviceName}, "");
        // The calibration command is built here from the current time, before the scan begins.
        TimeCalibration = ByteUtils.getTimeCalibration((byte) 0xA1, ByteUtils.getTimeByte());
        // Drops any link left from an earlier start, so connect begins fresh.
        BleManager.getInstance().disconnectAllDevice();
        startScan();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "HistoryECGUpLoadService_onDestroy");
        super.onDestroy();
        try {
            if (bw != null)
                bw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        isbConnect = false;
        BleManager.getInstance().disconnectAllDevice();
        unregisterReceiver(OrderReceiver);
        releaseWakeLock();
    }

    /**
     * The service is only ever started; binding returns no interface.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * On a scanned name equal to Consts.DeviceName, the device is kept, the scan is cancelled and
     * a connection started. If the scan ends without a match, nothing further happens.
     */
    private void startScan() {
        BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean b) {
                Log.d(TAG, "2、startScan");
            }

            @Override
            public void onScanning(BleDevice bleDevice) {
                if (bleDevice.getName().equals(Consts.DeviceName)) {
                    ECGDevice = bleDevice;
                    isBonded = true;
                    gatt = BleManager.getInstance().getBluetoothGatt(ECGDevice);
                    BleManager.getInstance().cancelScan();
                    connect(ECGDevice);
                }
            }

            @Override
            public void onScanFinished(List<BleDevice> list) {

            }

            @Override
            public void onLeScan(BleDevice bleDevice) {
                super.onLeScan(bleDevice);
            }
        });
    }

    /**
     * On success it looks up the service and both characteristics, then enables notifications; a
     * failure or disconnect is only logged and not retried.
     */
    private void connect(BleDevice bleDevice) {
        BleManager.getInstance().connect(bleDevice, new BleGattCallback() {
            @Override
            public void onStartConnect() {
                Log.d(TAG, "3、onStartConnect");
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                Log.d(TAG, "onConnectFail");
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                Log.d(TAG, "4、onConnectSuccess");
                bConnect = true;
                service = gatt.getService(UUID_SERVICE);
                characteristic_WRITE = service.getCharacteristic(UUID_WRITE);
                characteristic_READ = service.getCharacteristic(UUID_NOTIFY);
                Read(ECGDevice, characteristic_READ);
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status) {
            }
        });
    }


    /**
     * Subscribes to notifications and writes the time calibration only after the subscription
     * succeeds, so replies arrive on a live channel. Incoming packets are told apart by length and
     * by the type byte at index 2.
     */
    private void Read(BleDevice bleDevice, final BluetoothGattCharacteristic characteristic) {
        BleManager.getInstance().notify(
                bleDevice,
                UUID_SERVICE.toString(),
                UUID_NOTIFY.toString(),
                new BleNotifyCallback() {
                    @Override
                    public void onNotifySuccess() {
                        Log.d(TAG, "5、onNotifySuccess");
                        writeCommand(ECGDevice, characteristic_WRITE, TimeCalibration);
                        Log.d(TAG, ByteUtils.byteArrayToHexString(TimeCalibration));
                        isbConnect = true;
                    }

                    @Override
                    public void onNotifyFailure(BleException exception) {
                        Log.d(TAG, "onNotifyFailure");
                    }

                    @Override
                    public void onCharacteristicChanged(byte[] data) {
                        Log.d(TAG, HexUtil.formatHexString(data, true));
                        // A 128-byte packet holds 30 folder entries of 4 bytes each from offset 4:
                        // a two-byte big-endian year, then month and day. Entry i starts at 4 +
                        // 4i, so the last entry ends at byte 123.
                        if (data.length == 128) {//收到文件夹信息返回
                            Log.d(TAG, "6、收到文件夹信息");
                            Log.d(TAG, HexUtil.formatHexString(data, true));
                            for (int i = 0; i < 30; i++) {
                                // The year uses the high byte first, e.g. bytes 0x01 and 0x02 give
                                // (1 << 8) + 2 = 258.
                                int file_YEAR = (((data[4 + 4 * i]) & 0xFF) << 8) + ((data[4 + 4 * i + 1]) & 0xFF);
                                int file_MONTH = ((data[4 + 4 * i + 2]) & 0xFF);
                                int file_DAY = ((data[4 + 4 * i + 3]) & 0xFF);

                                // Every matching entry sends its own 0xCC request, with the time
                                // bytes zeroed.
                                if ((file_YEAR == YEAR) && (file_MONTH == MONTH) && (file_DAY == DAY)) {
                                    selDataByte[0] = data[4 + 4 * i];
                                    selDataByte[1] = data[4 + 4 * i + 1];
                                    selDataByte[2] = data[4 + 4 * i + 2];
                                    selDataByte[3] = data[4 + 4 * i + 3];
                                    selDataByte[4] = 0;
                                    selDataByte[5] = 0;
                                    selDataByte[6] = 0;
                                    byte[] CC_Order = ByteUtils.getTimeCalibration((byte) 0xCC, selDataByte);
                                    Log.d(TAG, "CC指令为：");
                                    Log.d(TAG, ByteUtils.byteArrayToHexString(CC_Order));
                                    writeCommand(ECGDevice, characteristic_WRITE, CC_Order);
                                }
                            }

                        }
                        // A 15-byte 0xCD reply holds a recording start time in bytes 4 to 6 and
                        // its size in bytes 7 to 10. It is handed to mhandler, so the database
                        // lookup runs on the handler's thread.
                        if ((data.length == 15) && (data[2] == (byte) 0xCD)) {
                            Log.d(TAG, "CD回复：" + ByteUtils.byteArrayToHexString(data));
                            Message msg = new Message();
                            Bundle bundle = new Bundle();// 存放数据
                            bundle.putByteArray("TimeAndFileSize", data);
                            msg.what = 0xCD;
                            msg.obj = bundle;
                            mhandler.sendMessage(msg);
                        }
                        // A 58-byte 0xA8 packet carries 25 two-byte samples from offset 4; the
                        // packet goes to mhandler, and fileSize grows by those 50 bytes.
                        if ((data.length == 58) && (data[2] == (byte) 0xA8)) {
                            Log.d(TAG, "历史数据ECG:");
                            Log.d(TAG, ByteUtils.byteArrayToHexString(data));
                            Bundle bundle = new Bundle();// 存放数据
                            bundle.putByteArray(Consts.A8, data);
                            Message msg = new Message();
                            msg.what = 0xA8;
                            msg.obj = bundle;
                            mhandler.sendMessage(msg);
                            fileSize = fileSize + 50;
                            // After every 40 packets (2000 bytes), the ResponseTemptQE frame is
                            // written back to the device.
                            if(fileSize%2000==0){
                                writeCommand(ECGDevice, characteristic_WRITE, ResponseTemptQE);
                            }
                                Log.d(TAG, "发送文件大小:" + fileSize);
                            // Progress is broadcast in bytes after each packet; it is counted here
                            // on the BLE callback thread, before mhandler has processed the
                            // packet.
                            Intent i = new Intent();
                            i.putExtra(Consts.Progress, fileSize);
                            i.setAction(Consts.FileSize_s_Action);
                            sendBroadcast(i);
                        }
                    }
                });

    }

    /**
     * Writes ORDER to the characteristic, addressed by its service and characteristic UUIDs; the
     * outcome is only logged, so no caller learns of a failed write.
     */
    private void writeCommand(BleDevice bleDevice, BluetoothGattCharacteristic characteristic, byte[] ORDER) {
        BleManager.getInstance().write(
                bleDevice,
                characteristic.getService().getUuid().toString(),
                characteristic.getUuid().toString(),
                ORDER,
                new BleWriteCallback() {

                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        Log.d(TAG, "onWriteSuccess");
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        Log.d(TAG, "onWriteFailure");
                    }
                });
    }

    /**
     * Dispatches on msg.what through independent if branches. The no-argument Handler uses the
     * Looper of the thread that creates the service. The 0xA8 branch also calls the 0xFFFF branch
     * directly with handleMessage rather than through the queue, so results are updated before the
     * next sample is processed.
     */
    private Handler mhandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Starts a thread that writes ResponseTemptQE every 5 s until isbConnect becomes
            // false; each such message starts another thread.
            if (msg.what == 0xB2) {
                new Thread(new Runnable() {
                    public void run() {
                        while (isbConnect) {
                            writeCommand(ECGDevice, characteristic_WRITE, ResponseTemptQE);
                                try {
                                    Thread.sleep(5000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                        }
                    }
                }).start();
            }

            // A recording already in the database is offered again only while its save state is 0
            // or less; one not in the database is offered whenever its size is above 3 bytes.
            if (msg.what == 0xCD) {
                Bundle bundle = (Bundle) msg.obj;
                byte[] data = bundle.getByteArray("TimeAndFileSize");
                int hour = (data[4]) & 0xFF;
                int minute = (data[5]) & 0xFF;
                int second = (data[6]) & 0xFF;
                // Hour 7 becomes "07", so times matches the HH:mm:ss start times stored by the
                // 0xFFFF branch.
                save_Hour = (hour > 9 ? "" : "0") + hour;
                save_Minute = (minute > 9 ? "" : "0") + minute;
                save_Second = (second > 9 ? "" : "0") + second;
                String times = save_Hour + ":" + save_Minute + ":" + save_Second;
                List<DataBean> dataBeans = MyDataDao.queryByProperty(DataBeanDao.Properties.StartTime, times);
                if (dataBeans.size() > 0) {//本地已有记录
                    Log.d(TAG, "Handler_CD_if");
                    if (dataBeans.get(0).getSaveState() <= 0) {
                        // ByteUtils.getFileTotal decodes bytes 7 to 10 of the reply into the
                        // recording size.
                        byte[] bytes = new byte[4];
                        for (byte i = 0; i < bytes.length; i++) {
                            bytes[i] = data[7 + i];
                        }
                        fileTotalSize = ByteUtils.getFileTotal(bytes);
                        Log.d(TAG, "文件大小" + fileTotalSize + "Byte");
                        if (fileTotalSize > 3) {
                            Intent FileSize = new Intent();
                            FileSize.putExtra(Consts.SelectFileSizeOrder_s, fileTotalSize);
                            // Here the whole 15-byte reply is forwarded as the selection;
                            // OrderReceiver reads bytes 4 to 6 of it as the time.
                            FileSize.putExtra(Consts.SelectDateOrder_s, data);
                            FileSize.setAction(Consts.SelectDateOrder_s_Action);
                            sendBroadcast(FileSize);
                        }
                    }
                } else {//本地无记录
                    byte[] bytes = new byte[4];
                    for (byte i = 0; i < bytes.length; i++) {
                        bytes[i] = data[7 + i];
                    }
                    fileTotalSize = ByteUtils.getFileTotal(bytes);
                    Log.d(TAG, "文件大小" + fileTotalSize + "Byte");
                    if (fileTotalSize > 3) {
                        Intent FileSize = new Intent();
                        FileSize.putExtra(Consts.SelectFileSizeOrder_s, fileTotalSize);
                        // Builds the 7-byte selection from the matched date in selDataByte and the
                        // time bytes of the reply, the layout OrderReceiver reads.
                        byte[] param = new byte[7];
                        for (int i = 0; i < 4; i++) {
                            param[i] = selDataByte[i];
                        }
                        param[4] = data[4];
                        param[5] = data[5];
                        param[6] = data[6];
                        FileSize.putExtra(Consts.SelectDateOrder_s, param);
                        FileSize.setAction(Consts.SelectDateOrder_s_Action);
                        sendBroadcast(FileSize);
                    }

                }
            }


            // OrderReceiver posts this message with a 200 ms delay after the 0xAA request.
            if (msg.what == 0xBB) {
                writeCommand(ECGDevice, characteristic_WRITE, BB);
                Log.d(TAG, "发送BB");
            }

            // Writes each of the 25 samples to the file and feeds it to the native detector, in
            // order. ecgNum counts them, so the reported delay res[0] maps back to a position:
            // ecgNum 1000 with res[0] 40 gives R_pos 960.
            if (msg.what == 0xA8) {
                Bundle bundle = (Bundle) msg.obj;
                byte[] ecgData = bundle.getByteArray(Consts.A8);
                for (int i = 0; i < 25; i++) {
                    byte[] EcgBit = new byte[2];
                    EcgBit[0] = ecgData[4 + 2 * i];
                    EcgBit[1] = ecgData[4 + 2 * i + 1];
                    // ByteUtils.byteArrayToInt_2 combines the two bytes of each sample.
                    int Value = ByteUtils.byteArrayToInt_2(EcgBit);
                    String data = String.format("%d\r\n", Value);
                    try {
                        bw.write(data);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    ecgNum++;
                    // The detector keeps its own state across calls; OrderReceiver resets it with
                    // ResetBDAC for each recording.
                    NativieUtils.BeatDetectAndClassify2(Value, res);
                    if (res[0] != 0) {
                        int R_pos = ecgNum - res[0];
                        // Type 13 and type 1 beats join ppgRpos and rerun the 0xFFFF analysis at
                        // once; type 5 beats are only counted.
                        if (res[1] == 13) {
                            UnknowBeatNum++;
                            ppgRpos.add(R_pos);
                            System.out.println("A unknown beat type was detected at sample: " + R_pos);
                            Message msg_rr_complete = new Message();
                            msg_rr_complete.what = 0xFFFF;
                            mhandler.handleMessage(msg_rr_complete);
                        } else if (res[1] == 1) {
                            ppgRpos.add(R_pos);
                            NormalBeatNum++;
                            Message msg_rr_complete = new Message();
                            msg_rr_complete.what = 0xFFFF;
                            mhandler.handleMessage(msg_rr_complete);
                            System.out.println("A normal beat type was detected at sample: " + R_pos);
                        } else if (res[1] == 0x05) {
                            PVCNum++;
                            System.out.println("A premature ventricular contraction was detected at sample: " + R_pos);
                        }

                    }
                }
                // This triggers only when the running total equals the expected size exactly; arg1
                // = 1 marks the final call, which skips the per-beat heart rate.
                if (fileSize == selFileTotalSize) {
                    // Stores the result now if no beat past 90% has, while the writer is still open.
                    mhandler.handleMessage(mhandler.obtainMessage(0xFFFF, 1, 0));
                    try {
                        // Closing ends this recording's file; the next selection opens a new
                        // writer.
                        bw.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }


            }
            // Runs after every normal or unknown beat with arg1 = 0, and once with arg1 = 1 when
            // the file is complete.
            if (msg.what == 0xFFFF) {
                int numRpos = ppgRpos.size();
                // Heart rate is taken from the R positions from index numRpos - 5 onward: their
                // differences, after PPGAlg.RemoveBadValues, give a mean RR in samples, and the
                // rate is SampleRate / mean * 60. With a rate of 200 and a mean of 100 samples,
                // that is 120. The timestamp is the last R position times 5 ms after StartTime.
                if (numRpos > 5 && msg.arg1 == 0) {
                    List_Time_S.add(StartTime + ppgRpos.get(numRpos - 1) * 5);
                    List<Integer> SubList_I = lo.SubList_I(ppgRpos, numRpos - 5);
                    List<Integer> List_Value = lo.List_Diff_Integer(SubList_I);
                    List<Integer> RR = PPGAlg.RemoveBadValues(List_Value);
                    int nHr = (int) ((Consts.SampleRate / lo.mean(RR)) * 60);
                    List_HR.add(nHr);
                }
                // Once more than 10 beats are known, HRV runs on every 30th beat; on the final
                // call it runs instead while nothing has been saved, e.g. with 47 beats at the end
                // of the file.
                if ((numRpos > 10) && (msg.arg1 == 0 ? numRpos % 30 == 0 : fileSaveOverFlag == 0)) {
                    // The window starts at the beat closest, by absolute distance, to 5 minutes of
                    // samples (60 * 5 * SampleRate) before the last beat, so HRV covers about the
                    // last five minutes.
                    int nLastRPos = ppgRpos.get(numRpos - 1) - 60 * 5 * Consts.SampleRate;
                    List<Integer> List_SubRPos = new ArrayList<Integer>();
                    for (int i = 0; i < numRpos; i++) {
                        List_SubRPos.add(Math.abs(ppgRpos.get(i) - nLastRPos));
                    }
                    int nLastRPosIndex = lo.min_List_Index_I(List_SubRPos);
                    List<Integer> SubList = lo.SubList_I(ppgRpos, nLastRPosIndex);
                    List<Integer> List_Value = lo.List_Diff_Integer(SubList);
                    List<Integer> RR = PPGAlg.RemoveBadValues(List_Value);
                    int RRnum = RR.size();

                    int[] RR_len = new int[RRnum];
                    for (int i = 0; i < RR.size(); i++) {
                        // Integer maths converts intervals to milliseconds, e.g. 160 samples *
                        // 1000 / 200 = 800 ms at a rate of 200.
                        RR_len[i] = RR.get(i) * 1000 / Consts.SampleRate; //Convert to milliseconds
                    }
                    // The native HRV routines run only with more than 15 clean intervals;
                    // otherwise nothing is added to the HRV lists. PreIndex[0], [1] and [2] are
                    // read as body pressure, mental pressure and fatigue.
                    if (RRnum > 15) {
                        double[] HRVTime = new double[8];
                        double[] HRVFreq = new double[7];
                        double[] CurValF = new double[513];
                        double[] MagnF = new double[513];
                        double[] PreIndex = new double[4];
                        Log.d("msg", "RR_len>15");
                        com.xy.xyoxsharedlib.NativieUtils.HRVTimeIndexComp(RR_len, RRnum, HRVTime);
                        com.xy.xyoxsharedlib.NativieUtils.HRVFreqIndexComp(RR_len, RRnum, HRVFreq, CurValF, MagnF);
                        com.xy.xyoxsharedlib.NativieUtils.HRVPressureIndexComp(HRVTime, HRVFreq, PreIndex);
                        MentalPressureIndex mpi = new MentalPressureIndex();
                        // The timestamp is added together with the three values below, so all four
                        // lists keep the same length, which the array copies and SubmitAsyncTask
                        // rely on.
                        List_Time_L.add(StartTime + ppgRpos.get(numRpos - 1) * 5);
						Log.d("msg", "计算精神压力完毕");
                        // Each stored value may move at most 10 from the previous one: after 50, a
                        // new 73 stores 60, a new 35 stores 40 and a new 55 stores 55. The first
                        // value is stored as it is.
                        if (List_BodyPressure.size() > 0) {
                            if (PreIndex[0] - List_BodyPressure.get(List_BodyPressure.size() - 1) > 10) {
                                List_BodyPressure.add(List_BodyPressure.get(List_BodyPressure.size() - 1) + 10);
                                mpi.BodyPressure = (int) (List_BodyPressure.get(List_BodyPressure.size() - 1) + 10);
                            } else if (PreIndex[0] - List_BodyPressure.get(List_BodyPressure.size() - 1) < -10) {
                                List_BodyPressure.add(List_BodyPressure.get(List_BodyPressure.size() - 1) - 10);
                                mpi.BodyPressure = (int) (List_BodyPressure.get(List_BodyPressure.size() - 1) - 10);
                            } else {
                                List_BodyPressure.add((float) PreIndex[0]);
                                mpi.BodyPressure = (int) PreIndex[0];
                            }
                        } else {
                            List_BodyPressure.add((float) PreIndex[0]);
                            mpi.BodyPressure = (int) PreIndex[0];

                        }

                        // Fatigue from PreIndex[2] follows the same limit of 10.
                        if (List_Fatigure.size() > 0) {
                            if (PreIndex[2] - List_Fatigure.get(List_Fatigure.size() - 1) > 10) {
                                List_Fatigure.add(List_Fatigure.get(List_Fatigure.size() - 1) + 10);
                                mpi.Fatigure = (int) (List_Fatigure.get(List_Fatigure.size() - 1) + 10);
                            } else if (PreIndex[2] - List_Fatigure.get(List_Fatigure.size() - 1) < -10) {
                                List_Fatigure.add(List_Fatigure.get(List_Fatigure.size() - 1) - 10);
                                mpi.Fatigure = (int) (List_Fatigure.get(List_Fatigure.size() - 1) - 10);
                            } else {
                                List_Fatigure.add((float) PreIndex[2]);
                                mpi.Fatigure = (int) PreIndex[2];
                            }
                        } else {
                            List_Fatigure.add((float) PreIndex[2]);
                            mpi.Fatigure = (int) PreIndex[2];
                        }

                        // Mental pressure from PreIndex[1] follows the same limit of 10.
                        if (List_MentalPressure.size() > 0) {
                            if (PreIndex[1] - List_MentalPressure.get(List_MentalPressure.size() - 1) > 10) {
                                List_MentalPressure.add(List_MentalPressure.get(List_MentalPressure.size() - 1) + 10);
                                mpi.MentalPressure = (int) (List_MentalPressure.get(List_MentalPressure.size() - 1) + 10);
                            } else if (PreIndex[1] - List_MentalPressure.get(List_MentalPressure.size() - 1) < -10) {
                                List_MentalPressure.add(List_MentalPressure.get(List_MentalPressure.size() - 1) - 10);
                                mpi.MentalPressure = (int) (List_MentalPressure.get(List_MentalPressure.size() - 1) - 10);
                            } else {
                                List_MentalPressure.add((float) PreIndex[1]);
                                mpi.MentalPressure = (int) PreIndex[1];
                            }
                        } else {
                            List_MentalPressure.add((float) PreIndex[1]);
                            mpi.MentalPressure = (int) PreIndex[1];
                        }
                        Log.d(TAG, "selFileTotalSize=" + selFileTotalSize);
                        Log.d(TAG, "selFileTotalSize=" + selFileTotalSize);
                        // Saving starts once more than 90% of the expected bytes have arrived,
                        // e.g. above 90,000 of 100,000; the flag keeps it to one save per
                        // recording.
                        if (selFileTotalSize * 0.9 < fileSize && fileSaveOverFlag == 0) {
                            fileSaveOverFlag = 1;
                            AllResult allresult = new AllResult();
                            int numHr = List_Time_S.size();
                            long[] TimeData_s = new long[numHr];
                            float[] HR = new float[numHr];
                            for (int i = 0; i < numHr; i++) {
                                TimeData_s[i] = List_Time_S.get(i);
                                HR[i] = List_HR.get(i);
                            }
                            int numList_L = List_Time_L.size();
                            long[] TimeData_Long = new long[numList_L];
                            float[] Ana_BodyPressure = new float[numList_L];
                            float[] Ana_Fatigure = new float[numList_L];
                            float[] Ana_MentalPressure = new float[numList_L];
                            for (int i = 0; i < numList_L; i++) {
                                TimeData_Long[i] = List_Time_L.get(i);
                                Ana_BodyPressure[i] = List_BodyPressure.get(i);
                                Ana_Fatigure[i] = List_Fatigure.get(i);
                                Ana_MentalPressure[i] = List_MentalPressure.get(i);
                            }
                            // The heart-rate summary stays 0 when no rate has been computed.
                            maxHr = 0;
                            minHr = 0;
                            meanHr = 0;
                            if (numHr > 0) {
                                maxHr = lo.max_List_Val_f(HR);
                                minHr = lo.min_List_Val_f(HR);
                                meanHr = lo.mean_float(HR);
                            }

                            allresult.TimeData_s = TimeData_s;
                            allresult.HR = HR;
                            allresult.MaxHR = maxHr;
                            allresult.MinHR = minHr;
                            allresult.MeanHR = meanHr;
                            allresult.TimeData_l = TimeData_Long;
                            allresult.Ana_BodyPressure = Ana_BodyPressure;
                            allresult.Ana_Fatigure = Ana_Fatigure;
                            allresult.Ana_MentalPressure = Ana_MentalPressure;
                            allresult.NormalBeats = NormalBeatNum;
                            allresult.UnKnownBeats = UnknowBeatNum;
                            allresult.PVCBeats = PVCNum;
                            // This service computes no temperature, so every temperature field is
                            // 0.
                            allresult.MaxTempture = 0.0f;
                            allresult.MinTempture = 0.0f;
                            allresult.MeanTempture = 0.0f;
                            String result_str = new GSonUtils().JavaClass2Gson(allresult);
                            DataBean dataBean = new DataBean();
                            dataBean.setResult(result_str);
                            dataBean.setUpLoadState(0);
                            // Duration comes from the bytes received, at 2 bytes and 5 ms per
                            // sample: 90,000 bytes give 45,000 samples and 225,000 ms.
                            EndTime = StartTime + (fileSize / 2) * 5;
                            SimpleDateFormat formatter_StartTime = new SimpleDateFormat("HH:mm:ss");
                            dataBean.setStartTime(formatter_StartTime.format(StartTime));
                            dataBean.setEndTime(formatter_StartTime.format(EndTime));
                            // Formatting in GMT turns the millisecond span into an elapsed time,
                            // e.g. 225,000 ms shows as 00:03:45; a span of 24 hours or more shows
                            // only the remainder.
                            SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.CHINA); // 格式化时间
                            format.setTimeZone(TimeZone.getTimeZone("GMT+00:00")); // 时区定义并进行时间获取
                            dataBean.setOnTime(format.format(new Date(EndTime - StartTime)));
                            // Save state 1 means a later 0xCD reply with this start time is not
                            // offered again; upload state stays 0 until the server answers with
                            // Code 0.
                            dataBean.setSaveState(1);
                            String username = SharedPreferencesUtils.getShareData(Consts.UserName);
                            dataBean.setUser(username);
                            dataBean.setAnaState(1);
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                            dataBean.setData(dateFormat.format(StartTime));
                            MyDataDao.insertDataBean(dataBean);
                            // Flushing makes the file on disk hold every sample written so far
                            // before SubmitAsyncTask reads it on another thread.
                            try {
                                bw.flush();//上传读取的文件写到当前位置
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            SubmitAsyncTask submitAsyncTask = new SubmitAsyncTask();
                            submitAsyncTask.execute();
                        }
                    }
                }
            }
        }

    };
    /**
     * Handles the choice of one recording: a 7-byte param of date (4 bytes) and start time (3
     * bytes), plus the expected size. Counters, lists, flag and native detector are reset before
     * the data is requested, so results from an earlier recording are not carried over.
     */
    private final BroadcastReceiver OrderReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            sendFlag = false;

            if (action.equals(Consts.SelectDateOrder_Action)) {
                byte[] param = intent.getByteArrayExtra(Consts.SelectDateOrder);
                // A missing param, or one shorter than 7 bytes, is ignored.
                if (param == null || param.length < 7) {
                    return;
                }
                byte[] Order = ByteUtils.getTimeCalibration((byte) 0xAA, param);
                int hour = ((param[4]) & 0xFF);
                int minute = ((param[5]) & 0xFF);
                int second = (param[6]) & 0xFF;
                String paddedHour = hour > 9 ? "" + hour : "0" + hour;
                String paddedMinute = minute > 9 ? "" + minute : "0" + minute;
                String paddedSecond = second > 9 ? "" + second : "0" + second;
                queryTime = paddedHour + ":" + paddedMinute + ":" + paddedSecond;
                selFileTotalSize = intent.getIntExtra(Consts.SelectDateOrder_fileSize, 0);
                fileSize = 0;
                ecgNum = 0;
                NormalBeatNum = 0;
                UnknowBeatNum = 0;
                PVCNum = 0;
                fileSaveOverFlag = 0;
                ppgRpos.clear();
                List_Time_S.clear();
                List_Time_L.clear();
                List_HR.clear();
                List_BodyPressure.clear();
                List_Fatigure.clear();
                List_MentalPressure.clear();
                NativieUtils.ResetBDAC();
                String DateTime = save_Year + "-" + save_Month + "-" + save_Day + " " + queryTime;
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    // If parsing fails, StartTime keeps its previous value.
                    StartTime = formatter.parse(DateTime).getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                FileOper fo = new FileOper();
                // The file is named after the start time, inside a folder for the user and day;
                // append mode adds to any file already there.
                save_file_Path = fo.getSavePath(SharedPreferencesUtils.getShareData(Consts.UserName), save_Year + "-" + save_Month + "-" + save_Day, queryTime + ".txt");
                try {
                    // The previous writer is closed first; if the new file cannot be opened,
                    // nothing is sent to the device.
                    if (bw != null)
                        bw.close();
                    bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(save_file_Path, true)));
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                // The 0xAA request goes out first, and mhandler sends the BB frame 200 ms later.
                writeCommand(ECGDevice, characteristic_WRITE, Order);
                Log.d(TAG, ByteUtils.byteArrayToHexString(Order));
                Message msg = new Message();
                msg.what = 0xBB;
                mhandler.sendMessageDelayed(msg, 200);

            }

        }
    };

    /**
     * Only SelectDateOrder_Action is added, so the receiver gets no other action.
     */
    private static IntentFilter mOrderFilter() {
        final IntentFilter pfilter = new IntentFilter();
        pfilter.addAction(Consts.SelectDateOrder_Action);
        /**
         * 指令处理
         */
        return pfilter;
    }

    /**
     * Builds the upload from the sample file and the result lists, posts it on a background
     * thread, and back on the main thread marks the matching DataBean uploaded when the server
     * answers Code 0.
     */
    private class SubmitAsyncTask extends AsyncTask<String, Integer, String> {

        protected String doInBackground(String... params) {
            File uploadFile = new File(save_file_Path);
            FileInputStream is = null;
            try {
                is = new FileInputStream(uploadFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            JSONArray ECGEntity = new JSONArray();
            InputStreamReader read = null;
            try {
                read = new InputStreamReader(is, "gbk");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            BufferedReader bufferedReader_ecg = new BufferedReader(read);
            String lineTxt_ecg = null;
            int nECGCount = 0;
            try {
                // Each line is one decimal sample written by the 0xA8 branch.
                while ((lineTxt_ecg = bufferedReader_ecg.readLine()) != null) {
                    JSONObject ECGSubEntity = new JSONObject();
                    // Sample n gets StartTime + n * 5 ms, the spacing also used for heart-rate and
                    // HRV timestamps. A line that is not an integer ends the loop through the
                    // catch, keeping the samples read so far.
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

            // Each entry pairs the same index of List_Time_S and List_HR.
            int numHr = List_Time_S.size();
            for (int i = 0; i < numHr; i++) {
                JSONObject HeartRateSubEntity = new JSONObject();
                try {
                    HeartRateSubEntity.put("Time", List_Time_S.get(i));
                    HeartRateSubEntity.put("Value", List_HR.get(i));
                    HeartRateEntity.put(HeartRateSubEntity);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            JSONArray MentalPressureEntity = new JSONArray();
            JSONArray PhysicalPressureEntity = new JSONArray();
            JSONArray FatigueEntity = new JSONArray();
            // Each HRV result adds one entry to each of the three arrays, all sharing the
            // List_Time_L timestamp.
            int numList_L = List_Time_L.size();
            for (int i = 0; i < numList_L; i++) {
                JSONObject SubEntity = new JSONObject();
                JSONObject PhysicalSubEntity = new JSONObject();
                JSONObject FatigueSubEntity = new JSONObject();
                try {
                    SubEntity.put("Time", List_Time_L.get(i));
                    SubEntity.put("Value", List_MentalPressure.get(i));
                    MentalPressureEntity.put(SubEntity);
                    PhysicalSubEntity.put("Time", List_Time_L.get(i));
                    PhysicalSubEntity.put("Value", List_BodyPressure.get(i));
                    PhysicalPressureEntity.put(PhysicalSubEntity);
                    FatigueSubEntity.put("Time", List_Time_L.get(i));
                    FatigueSubEntity.put("Value", List_Fatigure.get(i));
                    FatigueEntity.put(FatigueSubEntity);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            SimpleDateFormat formatter_StartTime = new SimpleDateFormat("HH:mm:ss");
            String StartTim = formatter_StartTime.format(StartTime);
            String EndTim = formatter_StartTime.format(EndTime);
            // Length in milliseconds; EndTime was set when the result was saved.
            long LongTime = EndTime - StartTime;
            // Illness carries the PVC count as a string.
            String Illness = PVCNum + "";
            UpLoadBean upload = new UpLoadBean();
            upload.setElectrocardiogramJsonArray(ECGEntity.toString());
            upload.setHeartRateJsonArray(HeartRateEntity.toString());
            upload.setFatigueJsonArray(FatigueEntity.toString());
            upload.setMentalPressureJsonArray(MentalPressureEntity.toString());
            upload.setPhysicalPressureJsonArray(PhysicalPressureEntity.toString());
            upload.setStartTime(StartTim);
            upload.setEndTime(EndTim);
            upload.setLongTime(LongTime);
            upload.setHeartRateAverage(meanHr);
            upload.setHeartRateFast(maxHr);
            upload.setHeartRateLow(minHr);
            upload.setMeanTemperature(0.0f);
            upload.setHighTemperature(0.0f);
            upload.setLowTemperature(0.0f);
            upload.setIllness(Illness);
            Gson gson = new Gson();//创建Gson
            String Ret = gson.toJson(upload);//将上传对象转为json
            // Returns the server's reply text, which onPostExecute handles.
            return HttpUtils.doJsonPost(Consts.UpData, Ret);
        }

        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }

        /**
         * The reply is unescaped and its first and last characters are dropped before parsing, so
         * a quoted body "{...}" becomes {...}; replies of two characters or fewer are ignored.
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            String UnEscapeRet = StringEscapeUtils.unescapeJava(result);
            if (UnEscapeRet.length() > 2) {
                String exValue = UnEscapeRet.substring(1, UnEscapeRet.length() - 1);
                try {
                    JSONObject jsonObject = new JSONObject(exValue);
                    String Msg = jsonObject.getString("Msg");
                    int Code = jsonObject.getInt("Code");
                    SimpleDateFormat formatter_StartTime = new SimpleDateFormat("HH:mm:ss");
                    String StartTim = formatter_StartTime.format(StartTime);
                    String EndTim = formatter_StartTime.format(EndTime);
                    // The stored record is found by its HH:mm:ss start and end, the same strings
                    // written in the 0xFFFF branch; only Code 0 sets upload state 1.
                    DataBean dataBean_s = MyDataDao.queryByProperty(DataBeanDao.Properties.StartTime, DataBeanDao.Properties.EndTime, StartTim, EndTim);
                    if (dataBean_s != null && Code == 0) {
                        dataBean_s.setUpLoadState(1);
                        MyDataDao.updateDataBean(dataBean_s);
                    }
                    // The finish broadcast goes out for any reply that parses, whatever its code.
                    Intent finish = new Intent();
                    finish.setAction(Consts.SelectDateOrder_s_Finish_Action);
                    sendBroadcast(finish);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }


    }
}
