/*
 * Downloads recorded samples from a Bluetooth LE device, runs beat detection and HRV-derived
 * indexes on them, saves a summary to the local database and posts the full result to a server.
 * After location access is granted, the fragment scans for the named device, connects on a tap and
 * enables notifications. Picking a date while connected sends a time sync and starts a keep-alive
 * loop. Notifications are sorted by length into a date list, file headers and sample packets, and
 * each is handed to mhandler, which adds rows, writes samples to a text file and feeds the native
 * detector. Beats drive message 0xFFFF, which stores the result once most of the file has arrived
 * and starts SubmitAsyncTask at the end. All download state sits in fields shared by the handler,
 * the BLE callbacks and the upload task, and the click listener refuses a new download while any
 * row is marked "正在分析".
 */
package com.fenmera.hrv.ecgapp.Fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.clj.fastble.utils.HexUtil;
import com.comm.ObserverManager;
import com.google.gson.Gson;
import com.hjq.base.BaseDialog;
import com.hjq.widget.view.SwitchButton;
import com.fenmera.hrv.ecgapp.Alg.ListOperation;
import com.fenmera.hrv.ecgapp.Alg.MentalPressureIndex;
import com.fenmera.hrv.ecgapp.Alg.PPGAlg;
import com.fenmera.hrv.ecgapp.AllResult;
import com.fenmera.hrv.ecgapp.Bean.DataBean;
import com.fenmera.hrv.ecgapp.Bean.DataBeanDao;
import com.fenmera.hrv.ecgapp.Bean.UpLoadBean;
import com.fenmera.hrv.ecgapp.Bean.UpdataBean;
import com.fenmera.hrv.ecgapp.Dao.MyDataDao;
import com.fenmera.hrv.ecgapp.Dialog.DateDialog;
import com.fenmera.hrv.ecgapp.ECGResDetailActivity;
import com.fenmera.hrv.ecgapp.Othors.ByteUtils;
import com.fenmera.hrv.ecgapp.Othors.Consts;
import com.fenmera.hrv.ecgapp.Othors.FileOper;
import com.fenmera.hrv.ecgapp.Othors.GSonUtils;
import com.fenmera.hrv.ecgapp.Othors.HttpUtils;
import com.fenmera.hrv.ecgapp.Othors.SharedPreferencesUtils;
import com.fenmera.hrv.ecgapp.R;
import com.fenmera.hrv.ecgapp.adapter.DeviceAdapter;
import com.fenmera.hrv.ecgapp.adapter.UpDataAdapter;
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
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryDataFragment extends Fragment {


    DeviceAdapter mDeviceAdapter;//蓝牙设备的Adapter
    private static final int REQUEST_CODE_OPEN_GPS = 1;
    private static final int REQUEST_CODE_PERMISSION_LOCATION = 2;
    String TAG = "HistoryDataFragment";

    private LinearLayout layout_setting;
    TextView tv_settings;
    private String mFrom;

    BluetoothGattService service;//蓝牙服务
    /**
     * Read subscribes to UUID_NOTIFY under UUID_SERVICE. onConnectSuccess takes both the notify
     * and the UUID_WRITE characteristics from that same service.
     */
    public static final UUID UUID_SERVICE = UUID.fromString("8653000a-43e6-47b7-9cb0-5fc21d4ae340");//蓝牙通信模块的服务
    public static final UUID UUID_NOTIFY = UUID.fromString("8653000b-43e6-47b7-9cb0-5fc21d4ae340");//通知
    public static final UUID UUID_WRITE = UUID.fromString("8653000c-43e6-47b7-9cb0-5fc21d4ae340");//发送


    boolean isBonded = false;
    BluetoothGatt gatt;//GATT蓝牙
    /**
     * Set by the scan callback when a device named Consts.DeviceName is seen. Every command write
     * and the notify subscription address this device, not the one passed to connect.
     */
    BleDevice ECGDevice;//心电设备
    /**
     * Null until onConnectSuccess. writeCommand reads its service and UUID, so any command needs a
     * completed connection first.
     */
    BluetoothGattCharacteristic characteristic_WRITE;
    BluetoothGattCharacteristic characteristic_READ;
    /**
     * Sent through message 187, 200 ms after a row's 0xaa request.
     */
    byte[] BB = new byte[]{-84, -21, -69, 15, 0, 0, 0, 0, 0, 0, 0, 12, 71, -83, -17};//下载开始指令
    /**
     * Written every 5 s by the loop that message 178 starts, for as long as isbConnect stays true.
     */
    byte[] ResponseTemptQE = new byte[]{-84, -21, -78, 15, 0, 0, 0, 0, 0, 0, 0, 102, 23, -83, -17};//连接期间循环发送的指令
    /**
     * Rows come from two places. Message 1 rebuilds them from the database for the selected date,
     * and message 205 appends one per new file header from the device. A row's state lives in its
     * display strings, which onItemClick compares.
     */
    List<UpdataBean> UpDatas = new ArrayList<>();//显示在列表中的数据
    UpDataAdapter dataAdapter;//上传数据
    Button bt_getDate;
    Button bt_searchDevice;
    Button bt_valid;
    ListView lv_data;
    TextView tv_showAll;
    /**
     * Bytes of sample data received in the current download. The notify callback raises it by 50
     * for each 58-byte 0xA8 packet before message 168 handles that packet.
     */
    int fileSize;//文件大小
    /**
     * Count of samples decoded in the current download, reset on each click. Beat positions are
     * measured against it.
     */
    public int ecgNum;//心电总长度
    /**
     * The header's file size minus 3, set on click. The progress bar, the end-of-file check and
     * the 90% store check all compare fileSize with it.
     */
    int fileTotalSize;//文件总大小
    /**
     * Set true once notifications are on and false on disconnect. It gates the time sync on a date
     * change and ends the keep-alive loop.
     */
    boolean isbConnect = false;
    /**
     * Holds the four date bytes copied from the 128-byte date list, followed by three zero bytes,
     * for the 0xCC request. Message 205 reuses its first four bytes with the header's time bytes
     * to build a row's seldata.
     */
    byte[] selDataByte = new byte[7];//查找数据字节
    /**
     * Month is kept 1-based and compared as-is with the month byte of each date-list entry.
     */
    int Year, Month, Day;//查找数据日期
    String save_Year, save_Month, save_Day;//查找数据字符串
    /**
     * Set by message 205 from the latest header. onItemClick declares locals of the same names and
     * does not use these.
     */
    String save_Hour, save_Minute, save_Second;//执行下载数据字符串
    /**
     * The row being downloaded, kept as the row itself so that a list rebuilt by a date change is
     * left alone; it stays null until a row is clicked.
     */
    UpdataBean updatarow;
    boolean isStored;//本次下载的结果已存库
    SwitchButton switchButton;
    byte[] TimeCalibration;
    private BufferedWriter bw;//写文件
    /**
     * Path of the text file for the current download, holding one decimal sample per line.
     * SubmitAsyncTask reads it back for the upload.
     */
    String save_file_Path;
    //心跳结果
    int[] res = {0, 0, 0};
    /**
     * Sample positions of normal and unknown beats in arrival order. PVC beats are counted but not
     * added, so an RR interval can span one.
     */
    List<Integer> ppgRpos = new ArrayList<>();
    /**
     * List_Time_S and List_HR each gain one entry in the same step, so they stay equal in length;
     * the store loop and the upload task index them together.
     */
    List<Long> List_Time_S = new ArrayList<>();
    List<Integer> List_HR = new ArrayList<>();
    /**
     * List_Time_L and the three index lists below also grow together, one entry each per HRV
     * round.
     */
    List<Long> List_Time_L = new ArrayList<>();
    List<Float> List_BodyPressure = new ArrayList<>();
    List<Float> List_Fatigure = new ArrayList<>();
    List<Float> List_MentalPressure = new ArrayList<>();
    ListOperation lo = new ListOperation();
    //数据中最大、最小、平均心率
    float maxHr;
    float minHr;
    float meanHr;
    //各种心跳次数
    int NormalBeatNum;
    int UnknowBeatNum;
    int PVCNum;
    //数据开始、结束时间
    long startTime = 0;
    long endTime = 0;


    public static Fragment newInstance(String from) {
        HistoryDataFragment fragment = new HistoryDataFragment();
        Bundle args = new Bundle();
        args.putString("from", from);// 设置参数
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mFrom = getArguments().getString("from");
        }
        // Built here and again for every time sync sent from the date dialog.
        TimeCalibration = ByteUtils.getTimeCalibration((byte) (0xa1), ByteUtils.getTimeByte());

        //蓝牙初始化
        BleManager.getInstance().init(getActivity().getApplication());
        // Reconnects once after 5000 ms, gives up a connection after 20000 ms, and times out
        // single operations after 5000 ms.
        BleManager.getInstance()
                .enableLog(true)
                .setReConnectCount(1, 5000)
                .setConnectOverTime(20000)
                .setOperateTimeout(5000);

        dataAdapter = new UpDataAdapter(getActivity(), R.layout.adapter_historydata, UpDatas);
        UpDatas.clear();//清空上传数据
        // The list fill is posted as message 1, not run here, so it happens on the handler after
        // onCreate returns.
        Message msg_show = new Message();
        msg_show.what = 1;
        mhandler.sendMessage(msg_show);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy_Fragment");
        //蓝牙取消连接
        BleManager.getInstance().disconnectAllDevice();
        BleManager.getInstance().destroy();
        try {
            // Closes a writer left open by a download that never reached its final packet.
            if (bw != null)
                bw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.data_fragment_layout2, null);
        bt_getDate = view.findViewById(R.id.bt_data);
        tv_showAll = view.findViewById(R.id.showAll);
        tv_showAll.setText("有效");
        final Calendar calendar = Calendar.getInstance();//获取Calendar实例
        // Today is the default date. Month gets +1 because Calendar months start at 0, which
        // matches the 1-based month bytes sent by the device.
        Year = calendar.get(Calendar.YEAR);
        Month = calendar.get(Calendar.MONTH) + 1;
        Day = calendar.get(Calendar.DAY_OF_MONTH);
        save_Year = "" + Year;
        // Pads to two digits, so 3 becomes "03". The strings then match the yyyy-MM-dd day stored
        // by message 0xFFFF, which message 1 queries.
        save_Month = "" + (Month > 9 ? "" : "0") + Month;
        save_Day = "" + (Day > 9 ? "" : "0") + Day;
        bt_getDate.setText(save_Year + "年" + save_Month + "月" + save_Day + "日");

        // The switch only swaps the label text between "有效" and "全部"; nothing else reads its
        // state.
        switchButton = view.findViewById(R.id.sb_find_switch);
        switchButton.setColor(getResources().getColor(R.color.page1_start_color), Color.WHITE);


        bt_getDate = view.findViewById(R.id.bt_data);
        bt_getDate.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("CheckResult")
            @Override
            public void onClick(View v) {
                new DateDialog.Builder(getActivity())
                        .setTitle(getString(R.string.date_title))
                        // 确定按钮文本
                        .setConfirm(getString(R.string.common_confirm))
                        .setCancel(getString(R.string.common_cancel))
                        .setListener(new DateDialog.OnListener() {
                            @Override
                            public void onSelected(BaseDialog dialog, int year, int month, int day) {
                                // A new date drops all rows, and message 1 refills them from the
                                // database. Device rows for the new date come back only through
                                // message 205 as headers arrive.
                                Year = year;
                                Month = month;
                                Day = day;
                                save_Year = "" + Year;
                                save_Month = "" + (Month > 9 ? "" : "0") + Month;
                                save_Day = "" + (Day > 9 ? "" : "0") + Day;
                                bt_getDate.setText(save_Year + "年" + save_Month + "月" + save_Day + "日");
                                UpDatas.clear();//清空上传数据
                                // The time sync is written only while connected. Message 178
                                // starts the keep-alive loop 5 s later.
                                if (isbConnect) {
                                    //同步时间
                                    TimeCalibration = ByteUtils.getTimeCalibration((byte) (0xa1), ByteUtils.getTimeByte());
                                    writeCommand(ECGDevice, characteristic_WRITE, TimeCalibration);
                                    Log.d(TAG, ByteUtils.byteArrayToHexString(TimeCalibration));
                                    Message msg = new Message();
                                    msg.what = 178;
                                    mhandler.sendMessageDelayed(msg, 5000);
                                }

                                Message msg_show = new Message();
                                msg_show.what = 1;
                                mhandler.sendMessage(msg_show);
                            }

                            @Override
                            public void onCancel(BaseDialog dialog) {
                            }
                        })
                        .show();
            }
        });


        switchButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton button, boolean checked) {
                tv_showAll.setText(checked ? "有效" : "全部");

            }
        });

        lv_data = view.findViewById(R.id.list_view);//找到显示列表
        lv_data.setAdapter(dataAdapter);
        dataAdapter.notifyDataSetChanged();
        lv_data.setOnItemClickListener(itemClickListener);

        layout_setting = view.findViewById(R.id.layout_setting);
        layout_setting.setVisibility(View.GONE);
        tv_settings = view.findViewById(R.id.txt_setting);
        tv_settings.setText(getString(R.string.expand_search_settings));
        // Expanding the settings panel starts the permission check, which leads to the scan.
        // Collapsing it leaves any scan running.
        tv_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (layout_setting.getVisibility() == View.VISIBLE) {
                    layout_setting.setVisibility(View.GONE);
                    tv_settings.setText(getString(R.string.expand_search_settings));
                } else {
                    layout_setting.setVisibility(View.VISIBLE);
                    tv_settings.setText(getString(R.string.retrieve_search_settings));
                    checkPermissions();
                }
            }
        });

        //蓝牙相关配置修改
        mDeviceAdapter = new DeviceAdapter(getActivity());
        // Connecting from the device list stops the scan first. onDisConnect acts only on a device
        // that is connected.
        mDeviceAdapter.setOnDeviceClickListener(new DeviceAdapter.OnDeviceClickListener() {
            @Override
            public void onConnect(BleDevice bleDevice) {
                if (!BleManager.getInstance().isConnected(bleDevice)) {
                    BleManager.getInstance().cancelScan();
                    connect(bleDevice);
                }
            }

            @Override
            public void onDisConnect(BleDevice bleDevice) {
                if (BleManager.getInstance().isConnected(bleDevice)) {
                    BleManager.getInstance().disconnect(bleDevice);
                }
            }

            @Override
            public void onDetail(BleDevice bleDevice) {
                BleManager.getInstance().isConnected(bleDevice);
            }
        });
        ListView listView_device = view.findViewById(R.id.list_device);
        listView_device.setAdapter(mDeviceAdapter);
        return view;
    }

    /**
     * On list item click listener.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
            // All download state sits in shared fields, so a new download is refused while any row
            // is still marked "正在分析".
            UpdataBean updata = UpDatas.get(position); //获取数据
            int dataNum = UpDatas.size();
            boolean isAnalysising = false;
            for (int i = 0; i < dataNum; i++) {
                if (UpDatas.get(i).getData_res().equals("正在分析")) {
                    isAnalysising = true;
                    break;
                }
            }
            if (!isAnalysising) {
                // There are three cases by row state: "未上传" starts a download, "正在分析" only shows a
                // toast, and any other state opens the detail screen.
                if (updata.getData_updataState().equals("未上传")) {
                    // Resets every per-download counter and list, and resets the native detector
                    // through ResetBDAC, so beats and indexes from an earlier file do not carry
                    // over.
                    ecgNum = 0;
                    updatarow = updata;
                    fileTotalSize = updata.getFiledataSize();
                    // For example, a header size of 103 gives 100, which two 50-byte packets reach
                    // exactly.
                    fileTotalSize -= 3;//得到正确的数据长度
                    //初始化数据
                    List_Time_S.clear();
                    List_Time_L.clear();
                    List_BodyPressure.clear();
                    List_HR.clear();
                    List_Fatigure.clear();
                    List_MentalPressure.clear();
                    ppgRpos.clear();
                    NormalBeatNum = 0;
                    UnknowBeatNum = 0;
                    PVCNum = 0;
                    isStored = false;
                    NativieUtils.ResetBDAC();
                    startTime = updata.getStartTime();
                    endTime = updata.getEndTime();
                    fileSize = 0;//文件大小更新
                    Log.d(TAG, "==========" + ByteUtils.byteArrayToHexString(updata.getSeldata()));
                    // The 0xaa request carries the row's seven seldata bytes: four date bytes from
                    // the date list, then the header's hour, minute and second.
                    byte[] info = ByteUtils.getTimeCalibration((byte) (0xaa), updata.getSeldata());
                    //存储文件名称
                    byte[] saveTime = updata.getSeldata();
                    // Bytes 4 to 6 of seldata are the hour, minute and second copied from the file
                    // header in message 205. The text file is therefore named after the
                    // recording's start time.
                    int Hour = saveTime[4] & 0xff;
                    int Minute = saveTime[5] & 0xff;
                    int Second = saveTime[6] & 0xff;
                    String save_Hour = "" + (Hour > 9 ? "" : "0") + Hour;
                    String save_Minute = "" + (Minute > 9 ? "" : "0") + Minute;
                    String save_Second = "" + (Second > 9 ? "" : "0") + Second;
                    String save_time = save_Hour + ":" + save_Minute + ":" + save_Second;
                    //开辟存储空间
                    FileOper fileOper = new FileOper();
                    // The folder name uses the currently selected date, not a date read from the
                    // row.
                    save_file_Path = fileOper.getSavePath(SharedPreferencesUtils.getShareData(Consts.UserName), save_Year + "-" + save_Month + "-" + save_Day, save_time + ".txt");
                    try {
                        // The file is opened in append mode, so downloading the same row again
                        // adds to the existing file. A writer left open by an unfinished download
                        // is closed first; a file that cannot be opened is not downloaded.
                        if (bw != null) bw.close();
                        bw = new BufferedWriter(new OutputStreamWriter(
                                new FileOutputStream(save_file_Path, true)));
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    // The 0xaa request goes out now, and the start command BB follows 200 ms later
                    // through message 187.
                    writeCommand(ECGDevice, characteristic_WRITE, info);
                    Log.d(TAG, ByteUtils.byteArrayToHexString(info));
                    Message msg = new Message();
                    msg.what = 187;
                    mhandler.sendMessageDelayed(msg, 200);
                    // This state is what blocks further clicks. It changes only when message
                    // 0xFFFF with arg1 1 resets the row or when SubmitAsyncTask finishes.
                    UpDatas.get(position).setData_res("正在分析");
                    UpDatas.get(position).setData_updataState("正在上传");
                    dataAdapter.notifyDataSetChanged();

                } else if (updata.getData_res().equals("正在分析")) {
                    Toast.makeText(getActivity(), "数据正在分析中，请稍后。。。", Toast.LENGTH_SHORT).show();

                } else {
                    // Opens the detail screen with the start part of Data_Time and data type 1.
                    // For example, "10:00:00-10:05:00" gives "10:00:00".
                    String time = updata.getData_Time();
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ECGResDetailActivity.class);
                    intent.putExtra(Consts.StartTime, time.substring(0,time.indexOf("-")));
                    intent.putExtra(Consts.GetDataType, 1);
                    startActivity(intent);
                }
            } else {
                Toast.makeText(getActivity(), "上一个数据正在分析中，请稍后。。。", Toast.LENGTH_SHORT).show();
            }

        }
    };

    /**
     * Runs on the thread that created the fragment. BLE callbacks post here, so rows, the writer
     * and the analysis lists change on one thread, except that SubmitAsyncTask reads them in the
     * background and the keep-alive thread writes commands.
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Rebuilds the list from the stored records of the selected date. Each row
                    // gets "分析完毕", and its upload state comes from SaveState, where 1 gives "上传成功"
                    // and anything else "未上传".
                    String save_date = save_Year + "-" + save_Month + "-" + save_Day;
                    List<DataBean> notes = MyDataDao.queryByProperty(DataBeanDao.Properties.Data, save_date);
                    UpDatas.clear();
                    for (int j = 0, listlength = notes.size(); j < listlength; j++) {
                        UpdataBean updata = new UpdataBean();
                        updata.setData_res("分析完毕");
                        updata.setData_updataState(notes.get(j).getSaveState() == 1 ? "上传成功" : "未上传");
                        updata.setData_Time(notes.get(j).getStartTime() +"-" + notes.get(j).getEndTime());
                        updata.setResouseID(getResources().getDrawable(R.drawable.upfinish));
                        updata.setUpdataprogress(100);
                        UpDatas.add(updata);
                    }
                    dataAdapter.notifyDataSetChanged();
                    break;
                case 178:
                    // Each run starts a thread that writes ResponseTemptQE every 5 s until
                    // isbConnect turns false. An interrupt is only logged, and the loop goes on.
                    new Thread(new Runnable() {
                        @Override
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

                    break;
                case 205:
                    // Handles a 15-byte 0xCD header, in which bytes 4 to 6 are the file's start
                    // hour, minute and second and bytes 7 to 10 are its size.
                    Bundle fileInfoBundle = (Bundle) msg.obj;
                    byte[] fileInfoByte = fileInfoBundle.getByteArray("TimeAndFileSize");
                    int hour = fileInfoByte[4] & 0xff;
                    int minute = fileInfoByte[5] & 0xff;
                    int second = fileInfoByte[6] & 0xff;
                    save_Hour = "" + (hour > 9 ? "" : "0") + hour;
                    save_Minute = "" + (minute > 9 ? "" : "0") + minute;
                    save_Second = "" + (second > 9 ? "" : "0") + second;
                    String store_time = save_Hour + ":" + save_Minute + ":" + save_Second;
                    //查找是否已经存在
                    List<DataBean> data_notes = MyDataDao.queryByProperty(DataBeanDao.Properties.StartTime, store_time);
                    if (data_notes.size() <= 0) {
                        byte[] fileSizeByte = new byte[4];
                        for (int i = 0; i < 4; i++) {
                            fileSizeByte[i] = fileInfoByte[i + 7];
                        }
                        //第8~11个字节为文件大小
                        int dataLength = ByteUtils.getFileTotal(fileSizeByte);
                        Log.d(TAG, "文件大小" + dataLength  + "Byte");
                        // Only files larger than 3 bytes become rows. This keeps fileTotalSize at
                        // 1 or more for such rows, so the progress division in message 168 never
                        // divides by zero.
                        if (dataLength > 3) {
                            UpdataBean updata = new UpdataBean();
                            updata.setFiledataSize(dataLength);
                            updata.setData_res("未分析");
                            updata.setData_updataState("未上传");
                            updata.setResouseID(getResources().getDrawable(R.drawable.updatastate1));
                            updata.setUpdataprogress(0);
                            String time_content = save_Hour + ":" + save_Minute + ":" + save_Second;
                            String time_total = save_Year + "-" + save_Month + "-" + save_Day + " " + time_content;
                            // The start time joins the selected date with the header's time. If
                            // parsing fails, start_time stays 0.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            long start_time = 0;
                            try {
                                start_time = sdf.parse(time_total).getTime();//获取到开始时间的毫秒数
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            updata.setStartTime(start_time);
                            // Uses two bytes per sample and 5 ms per sample, so a size of 103
                            // gives (100 / 2) × 5 = 250 ms.
                            dataLength =  (dataLength - 3) / 2 * 5;//获取数据长度
                            long end_time = start_time + dataLength;
                            updata.setEndTime(end_time);
                            SimpleDateFormat sdf_time = new SimpleDateFormat("HH:mm:ss");
                            // Data_Time becomes "HH:mm:ss-HH:mm:ss", which onItemClick splits at
                            // the first "-".
                            String end = sdf_time.format(end_time);
                            updata.setData_Time(time_content + "-" + end);
                            // seldata keeps the date bytes found in the date list plus this
                            // header's time bytes. onItemClick sends them back in the 0xaa
                            // request.
                            updata.setSeldata(new byte[]{selDataByte[0], selDataByte[1], selDataByte[2], selDataByte[3], fileInfoByte[4], fileInfoByte[5], fileInfoByte[6]});
                            UpDatas.add(updata);
                            dataAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case 187:
                    // The click listener schedules this 200 ms after the 0xaa request.
                    writeCommand(ECGDevice, characteristic_WRITE, BB);
                    Log.d(TAG, "发送BB");
                    break;
                case 168:
                    Log.d(TAG, "发送文件大小:" + fileSize);
                    Log.d(TAG, "总大小" + fileTotalSize);
                    // Progress is an integer percent, so fileSize 50 of 100 gives 50. At 100 the
                    // row already shows "上传成功" and the finished icon, before any upload has run.
                    updatarow.setUpdataprogress(fileSize * 100 / fileTotalSize);
                    updatarow.setData_updataState("正在上传");
                    if ((fileSize * 100 / fileTotalSize) >= 100) {
                        updatarow.setResouseID(getResources().getDrawable(R.drawable.upfinish));
                        updatarow.setData_updataState("上传成功");
                    }
                    dataAdapter.notifyDataSetChanged();//更新显示数据
                    Bundle fileBundle = (Bundle) msg.obj;
                    byte[] file_byte = fileBundle.getByteArray(Consts.A8);
                    // Each 58-byte packet carries 25 two-byte samples at bytes 4 to 53.
                    // byteArrayToInt_2 decodes each pair, and each sample is written on its own
                    // line with CR LF.
                    for (int i = 0; i < 25; i++) {//每包25个采样点
                        byte[] ECG_Data = new byte[2];
                        //第5、6个字节代表数据的起始偏移
                        ECG_Data[0] = file_byte[4 + i * 2];
                        ECG_Data[1] = file_byte[4 + i * 2 + 1];
                        int ECG_data = ByteUtils.byteArrayToInt_2(ECG_Data); //得到心电数据
                        //写入TXT文件
                        String real_data = String.format("%d\r\n", ECG_data);
                        try {
                            bw.write(real_data);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // ecgNum is raised before the detector runs, so it is the 1-based count of
                        // samples including this one.
                        ecgNum++;

                        NativieUtils.BeatDetectAndClassify2(ECG_data, res);    //函数解析的心跳结果放在res中
                        if (res[0] != 0) {
                            // For example, with ecgNum at 1000 and res[0] at 60, the beat is
                            // placed at sample 940.
                            int pos = ecgNum - res[0];    //pos为记录的心跳的位置
                            // Type 13 and type 1 beats are kept for RR analysis, type 5 is only
                            // counted, and any other code is ignored.
                            if (res[1] == 13) {
                                UnknowBeatNum++;
                                ppgRpos.add(pos);
                                System.out.println("A unknown beat type was detected at sample: " + pos);
                                Message msg_Alg = new Message();
                                // Only normal and unknown beats trigger the heart-rate and HRV
                                // update, handled at once so that it sees the list as of this beat.
                                msg_Alg.what = 0xFFFF;
                                mhandler.handleMessage(msg_Alg);
                            } else if (res[1] == 1) {
                                ppgRpos.add(pos);
                                NormalBeatNum++;
                                Message msg_Alg = new Message();
                                msg_Alg.what = 0xFFFF;
                                mhandler.handleMessage(msg_Alg);
                                System.out.println("A normal beat type was detected at sample: " + pos);
                            } else if (res[1] == 5) {
                                PVCNum++;
                                System.out.println("A premature ventricular contraction was detected at sample: " + pos);
                            }
                        }
                    }

                    // The writer is closed only on an exact match with fileTotalSize. Message 0xFFFF
                    // with arg1 1 then stores the result if no beat has, and uploads the whole file.
                    if (fileSize == fileTotalSize) {
                        Log.d(TAG, "执行关闭bw");
                        //停止接收数据
                        try {
                            bw.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        mhandler.sendMessage(mhandler.obtainMessage(0xFFFF, 1, 0));
                    }
                    break;

                // Called directly once per kept beat with arg1 0, and once through the queue with
                // arg1 1 after the last packet.
                case 0xFFFF:
                    Log.d(TAG, "FFFFF");
                    int Len_Rpos = ppgRpos.size();
                    //获取平均5个RR得到的心率
                    if (Len_Rpos > 5 && msg.arg1 == 0) { //取最后5个心跳计算心率
                        // Stamps the value at the newest beat, which is startTime plus 5 ms per
                        // sample.
                        List_Time_S.add(startTime + ppgRpos.get(Len_Rpos - 1) * 5);
                        PPGAlg ppgAlg = new PPGAlg();
                        List<Integer> list_last = lo.SubList_I(ppgRpos, Len_Rpos - 5);
                        List<Integer> list_diff = lo.List_Diff_Integer(list_last);
                        List<Integer> rr_last = ppgAlg.RemoveBadValues(list_diff);
                        // Heart rate is SampleRate divided by the mean RR in samples, times 60. A
                        // mean RR of 0.8 × SampleRate samples gives 1.25 × 60 = 75 bpm, truncated
                        // to int.
                        double rr_H = Consts.SampleRate / lo.mean(rr_last);
                        int HR = (int) (rr_H * 60);
                        List_HR.add(HR);
                    }
                    //每30个心跳计算一次最后5分钟的RR指标
                    if (Len_Rpos > 10 && (msg.arg1 == 0 ? Len_Rpos % 30 == 0 : !isStored)) {
                        // This block runs at the 30th, 60th, 90th stored beat and so on, and once
                        // more at the end of a download whose result is not yet stored. The value
                        // is the sample position five minutes before the last beat. On a shorter
                        // recording it is negative, the nearest beat is index 0, and the whole
                        // recording is used.
                        int loca_max = ppgRpos.get(Len_Rpos - 1) - 5 * 60 * Consts.SampleRate;//获取最后5分钟的位置
                        List<Integer> list_diff = new ArrayList<>();
                        for (int i = 0; i < Len_Rpos; i++) {
                            int diff = Math.abs(ppgRpos.get(i) - loca_max);//与最后5分钟那里的位置做差
                            list_diff.add(diff);
                        }
                        // The HRV window runs from the beat at index_last5 to the newest beat.
                        // Differencing those positions gives RR intervals in samples, which
                        // RemoveBadValues then filters.
                        int index_last5 = lo.min_List_Index_I(list_diff);//差异最小的那个就是应该选的值
                        PPGAlg ppgAlg = new PPGAlg();
                        List<Integer> RR_diff = lo.List_Diff_Integer(lo.SubList_I(ppgRpos, index_last5));

                        List<Integer> RR_ms_list = ppgAlg.RemoveBadValues(RR_diff);
                        int RR_len = RR_ms_list.size();
                        int[] RR_ms = new int[RR_len];
                        for (int i = 0; i < RR_ms_list.size(); i++) {
                            // Converts samples to milliseconds with integer math, so SampleRate /
                            // 2 samples gives 500 ms.
                            RR_ms[i] = RR_ms_list.get(i) * 1000 / Consts.SampleRate;
                        }
                        Log.d(TAG, "======RR_length=====" + RR_len);
                        // With 15 or fewer clean intervals nothing is appended, and the 90% store
                        // check below is not reached this round.
                        if (RR_len <= 15) {
                        } else {
                            double[] Result_Time_Index = new double[8];
                            double[] VLF = new double[7];
                            double[] Result_Freq_Index = new double[513];//返回参数，暂时没用
                            double[] Row_Freq_Index = new double[513];//返回参数，暂时没用
                            double[] Result_Ana_Index = new double[4];
                            Log.d("msg", "RR_len>15");
                            // The three native calls run in this order. Time-domain indexes come
                            // first, then frequency values into VLF, and both of these feed the
                            // step that fills Result_Ana_Index. Slots 0, 1 and 2 of
                            // Result_Ana_Index are used below as body pressure, mental pressure
                            // and fatigue.
                            com.xy.xyoxsharedlib.NativieUtils.HRVTimeIndexComp(RR_ms, RR_len, Result_Time_Index);   //时域指标
                            com.xy.xyoxsharedlib.NativieUtils.HRVFreqIndexComp(RR_ms, RR_len, VLF, Result_Freq_Index, Row_Freq_Index);//频率指标
                            com.xy.xyoxsharedlib.NativieUtils.HRVPressureIndexComp(Result_Time_Index, VLF, Result_Ana_Index);//生理压力、精神压力指标

                            MentalPressureIndex MPI = new MentalPressureIndex();
                            //计算出数据，对数据进行处理,这里先把时间放进去
                            List_Time_L.add(startTime + ppgRpos.get(Len_Rpos - 1) * 5);
                            Log.d("msg", "计算精神压力完毕");
                            // Each stored index moves at most 10 from its previous value. After
                            // 40, a raw 55 is stored as 50 and a raw 20 as 30, and the first value
                            // of a download is stored as computed.
                            if (List_BodyPressure.size() > 0) {
                                //大于10差值进行处理
                                if (Result_Ana_Index[0] - List_BodyPressure.get(List_BodyPressure.size() - 1) > 10) {
                                    List_BodyPressure.add(List_BodyPressure.get(List_BodyPressure.size() - 1) + 10);
                                    MPI.BodyPressure = (int) (List_BodyPressure.get(List_BodyPressure.size() - 1) + 10);
                                } else if (Result_Ana_Index[0] - List_BodyPressure.get(List_BodyPressure.size() - 1) < -10) {
                                    List_BodyPressure.add(List_BodyPressure.get(List_BodyPressure.size() - 1) - 10);
                                    MPI.BodyPressure = (int) (List_BodyPressure.get(List_BodyPressure.size() - 1) - 10);
                                } else {
                                    List_BodyPressure.add((float) Result_Ana_Index[0]);
                                    MPI.BodyPressure = (int) Result_Ana_Index[0];
                                }

                            } else { //没有缓存先不比较
                                List_BodyPressure.add((float) Result_Ana_Index[0]);
                                MPI.BodyPressure = (int) Result_Ana_Index[0];
                            }
                            if (List_Fatigure.size() > 0) {
                                //大于10差值进行处理，疲劳度
                                if (Result_Ana_Index[2] - List_Fatigure.get(List_Fatigure.size() - 1) > 10) {
                                    List_Fatigure.add(List_Fatigure.get(List_Fatigure.size() - 1) + 10);
                                    MPI.Fatigure = (int) (List_Fatigure.get(List_Fatigure.size() - 1) + 10);
                                } else if (Result_Ana_Index[2] - List_Fatigure.get(List_Fatigure.size() - 1) < -10) {
                                    List_Fatigure.add(List_Fatigure.get(List_Fatigure.size() - 1) - 10);
                                    MPI.Fatigure = (int) (List_Fatigure.get(List_Fatigure.size() - 1) - 10);
                                } else {
                                    List_Fatigure.add((float) Result_Ana_Index[2]);
                                    MPI.Fatigure = (int) Result_Ana_Index[2];
                                }
                            } else {//初始化无比较
                                List_Fatigure.add((float) Result_Ana_Index[2]);
                                MPI.Fatigure = (int) Result_Ana_Index[2];
                            }
                            if (List_MentalPressure.size() > 0) {
                                //大于10差值进行处理，精神压力指标
                                if (Result_Ana_Index[1] - List_MentalPressure.get(List_MentalPressure.size() - 1) > 10) {
                                    List_MentalPressure.add(List_MentalPressure.get(List_MentalPressure.size() - 1) + 10);
                                    MPI.MentalPressure = (int) (List_MentalPressure.get(List_MentalPressure.size() - 1) + 10);
                                } else if (Result_Ana_Index[1] - List_MentalPressure.get(List_MentalPressure.size() - 1) < -10) {
                                    List_MentalPressure.add(List_MentalPressure.get(List_MentalPressure.size() - 1) - 10);
                                    MPI.MentalPressure = (int) (List_MentalPressure.get(List_MentalPressure.size() - 1) - 10);
                                } else {
                                    List_MentalPressure.add((float) Result_Ana_Index[1]);
                                    MPI.MentalPressure = (int) Result_Ana_Index[1];
                                }
                            } else {
                                List_MentalPressure.add((float) Result_Ana_Index[1]);
                                MPI.MentalPressure = (int) Result_Ana_Index[1];
                            }
                            // The result is stored once, when more than 90% of the bytes have
                            // arrived. It is checked only here, on a 30-beat boundary or at the end
                            // of the download, with more than 15 RR intervals.
                            if (fileTotalSize * 0.9 < fileSize && !isStored) {//时间到90%
                                isStored = true;
                                Log.d(TAG, "执行上传服务器操作");
                                //上传服务器
                                AllResult all_result = new AllResult();
                                int S_length = List_Time_S.size();
                                long[] TimeS = new long[S_length];
                                float[] HR = new float[S_length];
                                // Copies the lists into arrays, widening the int heart rates to
                                // float.
                                for (int i = 0; i < S_length; i++) {
                                    TimeS[i] = List_Time_S.get(i);
                                    HR[i] = List_HR.get(i);
                                }
                                int L_length = List_Time_L.size();
                                long[] TimeL = new long[L_length];
                                float[] BodyPressure = new float[L_length];
                                float[] Fatigure = new float[L_length];
                                float[] MentalPressure = new float[L_length];
                                for (int i = 0; i < L_length; i++) {
                                    TimeL[i] = List_Time_L.get(i);
                                    BodyPressure[i] = List_BodyPressure.get(i);
                                    Fatigure[i] = List_Fatigure.get(i);
                                    MentalPressure[i] = List_MentalPressure.get(i);
                                }
                                //最大心率、最小心率、平均心率在此处理
                                maxHr = 0;
                                minHr = 0;
                                meanHr = 0;
                                if (S_length > 0) {
                                    maxHr = lo.max_List_Val_f(HR);
                                    minHr = lo.min_List_Val_f(HR);
                                    meanHr = lo.mean_float(HR);
                                }
                                all_result.TimeData_s = TimeS;
                                all_result.HR = HR;
                                all_result.MaxHR = maxHr;
                                all_result.MinHR = minHr;
                                all_result.MeanHR = meanHr;
                                all_result.TimeData_l = TimeL;
                                all_result.Ana_BodyPressure = BodyPressure;
                                all_result.Ana_Fatigure = Fatigure;
                                all_result.Ana_MentalPressure = MentalPressure;
                                //心跳次数
                                all_result.NormalBeats = NormalBeatNum;
                                all_result.UnKnownBeats = UnknowBeatNum;
                                all_result.PVCBeats = PVCNum;
                                all_result.MaxTempture = 0;
                                all_result.MinTempture = 0;
                                all_result.MeanTempture = 0;
                                //转换为Gson数据
                                GSonUtils gsonChange = new GSonUtils();
                                // The stored record holds the Gson form of AllResult, with the
                                // three temperatures set to 0.
                                String upload_string = gsonChange.JavaClass2Gson(all_result);
                                //保存到数据库
                                DataBean dataBean = new DataBean();
                                dataBean.setResult(upload_string);
                                dataBean.setUpLoadState(0);
                                // The end time comes from the header size. fileTotalSize 120000
                                // gives 60000 samples × 5 = 300000 ms.
                                long end_time = startTime + (fileTotalSize / 2 * 5);//获取数据长度
                                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                                dataBean.setStartTime(sdf.format(startTime));
                                dataBean.setEndTime(sdf.format(end_time));
                                // Formats the duration as a time of day in GMT so that no zone
                                // offset is added, so 300000 ms becomes "00:05:00".
                                SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
                                formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
                                dataBean.setOnTime(formatter.format(new Date(end_time - startTime)));
                                // SaveState 1 makes message 1 list the record as "上传成功".
                                // UpLoadState starts at 0 and becomes 1 only when the server
                                // replies with Code 0.
                                dataBean.setSaveState(1);
                                dataBean.setUser(SharedPreferencesUtils.getShareData(Consts.UserName));
                                dataBean.setAnaState(1);
                                SimpleDateFormat sdf_day = new SimpleDateFormat("yyyy-MM-dd");
                                String date_day = sdf_day.format(startTime);
                                // Message 1 queries this yyyy-MM-dd day of startTime, so the
                                // record is listed under the day the recording started.
                                dataBean.setData(date_day);
                                MyDataDao.insertDataBean(dataBean);
                            }
                        }
                    }
                    // The upload waits for the whole file. A download too short to be stored goes
                    // back to its first state.
                    if (msg.arg1 == 1) {
                        if (isStored) {
                            //使用异步task直接上传
                            new SubmitAsyncTask().execute();
                        } else {
                            updatarow.setData_res("未分析");
                            updatarow.setData_updataState("未上传");
                            dataAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
            }
        }
    };

    //私有化AsyncTask
    private class SubmitAsyncTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String[] objects) {
            // Reads back the file written during the download, one integer per line.
            File file = new File(save_file_Path);//txt文件，其中一行一个整数

            FileInputStream fp = null;//建立文件输入流
            try {
                fp = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            JSONArray jsonArray_ECG = new JSONArray();
            InputStreamReader reader = null;//建立一个输入流对象reader
            try {
                // The lines hold only ASCII digits, signs and line breaks, so reading them as GBK
                // gives the same text.
                reader = new InputStreamReader(fp, "gbk");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            BufferedReader br = new BufferedReader(reader);//按行读取文件内容
            String line = "";
            int i = 0;
            try {
                // Any exception, such as a line that is not an integer, ends reading and keeps the
                // samples gathered so far.
                while ((line = br.readLine()) != null) {//一次读入一行数据
                    JSONObject ecg = new JSONObject();
                    //计算时间戳，将数据保存到Java类
                    long Time = i * 5 + startTime;
                    ecg.put("Time", Time);
                    ecg.put("Value", Integer.valueOf(line));
                    jsonArray_ECG.put(ecg);
                    i++;
                }
                br.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            JSONArray jsonArray_HR = new JSONArray();
            int size_hr = List_Time_S.size();
            // Pairs List_Time_S with List_HR by index, since the two always grow together.
            for (int j = 0; j < size_hr; j++) {
                JSONObject jsonHr = new JSONObject();
                try {
                    jsonHr.put("Time", List_Time_S.get(j));
                    jsonHr.put("Value", List_HR.get(j));
                    jsonArray_HR.put(jsonHr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            JSONArray jsonArray_Mental = new JSONArray();
            JSONArray jsonArray_Body = new JSONArray();
            JSONArray jsonArray_Fatigure = new JSONArray();
            int size_ana = List_Time_L.size();
            // Pairs List_Time_L with the three index lists, which gain one entry each per HRV
            // round.
            for (int j = 0; j < size_ana; j++) {
                JSONObject jsonMental = new JSONObject();
                JSONObject jsonBody = new JSONObject();
                JSONObject jsonFatigure = new JSONObject();
                try {
                    jsonMental.put("Time", List_Time_L.get(j));
                    jsonMental.put("Value", List_MentalPressure.get(j));
                    jsonArray_Mental.put(jsonMental);
                    jsonBody.put("Time", List_Time_L.get(j));
                    jsonBody.put("Value", List_BodyPressure.get(j));
                    jsonArray_Body.put(jsonBody);
                    jsonFatigure.put("Time", List_Time_L.get(j));
                    jsonFatigure.put("Value", List_Fatigure.get(j));
                    jsonArray_Fatigure.put(jsonFatigure);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            SimpleDateFormat sdf_start = new SimpleDateFormat("HH:mm:ss");
            String start = sdf_start.format(startTime);
            String end = sdf_start.format(endTime);
            // Recording length in ms, so fileTotalSize 100 gives 5 × 50 = 250.
            long LongTime = 5 * (fileTotalSize / 2);
            UpLoadBean upLoadBean = new UpLoadBean();
            //数据保存到UpLoadBean
            upLoadBean.setElectrocardiogramJsonArray(jsonArray_ECG.toString());//保存json数据
            upLoadBean.setHeartRateJsonArray(jsonArray_HR.toString());
            upLoadBean.setFatigueJsonArray(jsonArray_Fatigure.toString());
            upLoadBean.setMentalPressureJsonArray(jsonArray_Mental.toString());
            upLoadBean.setPhysicalPressureJsonArray(jsonArray_Body.toString());

            upLoadBean.setStartTime(start);
            upLoadBean.setEndTime(end);
            upLoadBean.setLongTime(LongTime);
            upLoadBean.setHeartRateAverage(meanHr);
            upLoadBean.setHeartRateFast(maxHr);
            upLoadBean.setHeartRateLow(minHr);
            upLoadBean.setMeanTemperature(0);
            upLoadBean.setHighTemperature(0);
            upLoadBean.setLowTemperature(0);
            // The PVC count is sent as the Illness text.
            upLoadBean.setIllness(PVCNum + "");
            //创建Gson对象
            Gson gson = new Gson();
            //保存到Json数据
            String upLoadString = gson.toJson(upLoadBean);

            // The server's reply string is passed on to onPostExecute.
            return HttpUtils.doJsonPost(Consts.UpData, upLoadString);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The analysis is over whatever the reply; only code 0 marks the record uploaded.
            updatarow.setData_res("分析完毕");
            dataAdapter.notifyDataSetChanged();
            String ChineseStrings = StringEscapeUtils.unescapeJava(s);//将字符串中的utf-16字符解码成中文
            // Only replies longer than two characters are parsed. The first and last characters
            // are dropped, so a quoted "{...}" becomes {...}.
            if (ChineseStrings.length() > 2) {
                String ResponeString = ChineseStrings.substring(1, ChineseStrings.length() - 1);//去掉前后的引号

                try {
                    JSONObject jo_res = new JSONObject(ResponeString);
                    // A missing Msg or Code throws JSONException, which skips the database update
                    // and the row changes below.
                    String Msg = jo_res.getString("Msg");
                    Toast.makeText(getActivity(), Msg, Toast.LENGTH_SHORT).show();
                    int Code = jo_res.getInt("Code");
                    //更新数据库数据
                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                    // Finds the record stored in message 0xFFFF by its HH:mm:ss start and end
                    // strings. Both were derived from the same size, so they match.
                    DataBean dataBean = MyDataDao.queryByProperty(DataBeanDao.Properties.StartTime, DataBeanDao.Properties.EndTime, sdf.format(startTime), sdf.format(endTime));
                    if (dataBean != null && Code == 0) {
                        dataBean.setUpLoadState(1);
                        MyDataDao.updateDataBean(dataBean);
                    }
                    // The list row shows the finished icon and "上传成功" for any reply that parses
                    // with both keys.
                    updatarow.setResouseID(getResources().getDrawable(R.drawable.upfinish));
                    updatarow.setData_updataState("上传成功");
                    dataAdapter.notifyDataSetChanged();//更新显示数据
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer[] values) {
            super.onProgressUpdate(values);
        }
    }

    /**
     * 设置扫描规则
     */
    private void setScanRule() {
        String[] uuids;
        String str_uuid = "";
        // str_uuid is empty, so serviceUuids stays null and the scan is not filtered by service. A
        // filled list would need five dash-separated parts per entry, and any other entry becomes
        // a null slot.
        if (TextUtils.isEmpty(str_uuid)) {
            uuids = null;
        } else {
            uuids = str_uuid.split(",");
        }
        UUID[] serviceUuids = null;
        if (uuids != null && uuids.length > 0) {
            serviceUuids = new UUID[uuids.length];
            for (int i = 0; i < uuids.length; i++) {
                String[] components = uuids[i].split("-");
                if (components.length != 5) {
                    serviceUuids[i] = null;
                } else {
                    serviceUuids[i] = UUID.fromString(uuids[i]);
                }
            }
        }
        //蓝牙广播扫描筛选
        String[] names = {Consts.DeviceName};
        //地址过滤，这里没设置
        String mac = "";
        boolean isAutoConnect = false; //不自动连接

        // Only devices advertising Consts.DeviceName are reported. Scans time out after 20000 ms,
        // and connections do not use autoConnect.
        BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                .setServiceUuids(serviceUuids)      // 只扫描指定的服务的设备，可选
                .setDeviceName(true, names)         // 只扫描指定广播名的设备，可选
                .setDeviceMac(mac)                  // 只扫描指定mac的设备，可选
                .setAutoConnect(isAutoConnect)      // 连接时的autoConnect参数，可选
                .setScanTimeOut(20000)              // 扫描超时时间，可选
                .build();
        BleManager.getInstance().initScanRule(scanRuleConfig);
    }

    /**
     * 开始扫描，过程中做特别的操作
     */
    private void startScan() {

        BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
                // Each scan starts with an empty device list.
                mDeviceAdapter.clearScanDevice();
                mDeviceAdapter.notifyDataSetChanged();
            }

            @Override
            public void onLeScan(BleDevice bleDevice) {
                super.onLeScan(bleDevice);
            }

            @Override
            public void onScanning(BleDevice result) {
                Log.d(TAG, "2、onScanning");
                Log.d(TAG, result.getName());
                // A device whose name equals Consts.DeviceName is listed, kept as ECGDevice, and
                // ends the scan. Connecting then waits for a tap in the device list.
                if (result.getName().equals(Consts.DeviceName)) {
                    //当蓝牙设备名对应时
                    mDeviceAdapter.addDevice(result);
                    mDeviceAdapter.notifyDataSetChanged();
                    ECGDevice = result;
                    isBonded = true;
                    gatt = BleManager.getInstance().getBluetoothGatt(ECGDevice);
                    BleManager.getInstance().cancelScan();
                }
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
            }
        });

    }

    /**
     * 蓝牙设备连接
     *
     * @param bleDevice 连接的设备 GATT 蓝牙
     */
    @SuppressLint("NewApi")
    private void connect(final BleDevice bleDevice) {
        BleManager.getInstance().connect(bleDevice, new BleGattCallback() {
            @Override
            public void onStartConnect() {
                Log.d(TAG, "onStartConnect");
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                Log.d(TAG, "onConnectFail");
                // A failure calls connect again for ECGDevice, the device kept by the scan.
                connect(ECGDevice);
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                Log.d(TAG, "4、onConnectSuccess");
                service = gatt.getService(UUID_SERVICE);
                characteristic_WRITE = service.getCharacteristic(UUID_WRITE);
                characteristic_READ = service.getCharacteristic(UUID_NOTIFY);
                //测试读数据
                Read(ECGDevice, characteristic_READ);

                mDeviceAdapter.addDevice(bleDevice);
                mDeviceAdapter.notifyDataSetChanged();
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                mDeviceAdapter.removeDevice(device);
                mDeviceAdapter.notifyDataSetChanged();
                // Clearing isbConnect ends the keep-alive thread after its current sleep.
                // ObserverManager is notified only when the disconnect was not requested locally.
                isbConnect = false;
                if (isActiveDisConnected == false) {
                    ObserverManager.getInstance().notifyObserver(device);
                }
            }
        });
    }


    /**
     * 操作写指令
     *
     * @param bleDevice      设备
     * @param characteristic 特征
     * @param info           指令byte
     */
    private void writeCommand(BleDevice bleDevice, BluetoothGattCharacteristic characteristic, byte[] info) {
        // Service and characteristic UUIDs are taken from the characteristic, so it must not be
        // null. Success or failure is only logged, and a failed write is not retried.
        BleManager.getInstance().write(
                bleDevice,
                characteristic.getService().getUuid().toString(),
                characteristic.getUuid().toString(),
                info,
                new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        Log.d(TAG, "onWriteSuccess==" + ByteUtils.byteArrayToHexString(justWrite));
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        Log.d(TAG, "onWriteFailure");

                    }
                });
    }

    /**
     * 数据读取
     *
     * @param bleDevice      蓝牙GATT设备
     * @param characteristic 对应服务的特征
     */

    private void Read(BleDevice bleDevice, BluetoothGattCharacteristic characteristic) {


        BleManager.getInstance().notify(
                bleDevice,
                UUID_SERVICE.toString(),
                UUID_NOTIFY.toString(),
                new BleNotifyCallback() {
                    @Override
                    public void onNotifySuccess() {
                        // 打开通知操作成功
                        Log.d(TAG, "5、onNotifySuccess");
                        isbConnect = true;
                    }

                    @Override
                    public void onNotifyFailure(BleException exception) {
                        // 打开通知操作失败
                        Log.d(TAG, "onNotifyFailure");
                    }

                    // Notifications are sorted by length, and for two kinds by the byte at index
                    // 2. A 128-byte one is the date list, a 15-byte one with 0xCD is a file
                    // header, and a 58-byte one with 0xA8 is sample data; any other is only
                    // logged.
                    @Override
                    public void onCharacteristicChanged(byte[] data) {
                        // 打开通知后，设备发过来的数据将在这里出现
                        Log.d(TAG, HexUtil.formatHexString(data, true));

                        //收到指令，含文件信息,128字节
                        if (data.length == 128) {//开始返回信息了
                            Log.d(TAG, "6、收到文件夹信息");
                            Log.d(TAG, HexUtil.formatHexString(data, true));

                            // Reads 30 four-byte entries at bytes 4 to 123. Each holds the year as
                            // high byte × 256 plus low byte, then the month and the day. Every
                            // entry equal to the selected date sends its own 0xCC request, with
                            // zeros where a time would go.
                            for (int i = 0, length = 30; i < length; i++) {
                                byte[] ccCommand;
                                //从第5个字节起每4个字节为一个日期：年(2字节)、月、日
                                int temp_year = (data[4 + i * 4] & 0xff) << 8;//先乘后加
                                temp_year += data[4 + i * 4 + 1] & 0xff;
                                int temp_month = data[4 + i * 4 + 2] & 0xff;
                                int temp_day = data[4 + i * 4 + 3] & 0xff;
                                if (temp_year == Year && temp_month == Month && temp_day == Day) {
                                    selDataByte[0] = data[4 + 4 * i];
                                    selDataByte[1] = data[4 + 4 * i + 1];
                                    selDataByte[2] = data[4 + 4 * i + 2];
                                    selDataByte[3] = data[4 + 4 * i + 3];
                                    selDataByte[4] = 0;
                                    selDataByte[5] = 0;
                                    selDataByte[6] = 0;
                                    ccCommand = ByteUtils.getTimeCalibration((byte) (0xCC), selDataByte);
                                    Log.d(TAG, "CC指令为：" + ByteUtils.byteArrayToHexString(ccCommand));
                                    //发送对应的CC
                                    writeCommand(ECGDevice, characteristic_WRITE, ccCommand);
                                }
                            }

                        }


                        //文件头信息
                        if (data.length == 15 && data[2] == (byte) (0xCD)) {//文件头
                            Log.d(TAG, "CD回复：" + ByteUtils.byteArrayToHexString(data));
                            Message msg = new Message();
                            Bundle bundle = new Bundle();
                            bundle.putByteArray("TimeAndFileSize", data);
                            msg.what = 205;
                            msg.obj = bundle;
                            mhandler.sendMessage(msg);

                        }

                        //文件数据
                        if (data.length == 58 && data[2] == (byte) (0xA8)) {

                            // Each packet counts as 50 bytes, the 25 two-byte samples it carries.
                            fileSize += 50;
                            Log.d(TAG, "历史数据ECG:");
                            Log.d(TAG, ByteUtils.byteArrayToHexString(data));

                            //发送数据给handler进行分析
                            Bundle bundle = new Bundle();
                            bundle.putByteArray(Consts.A8, data);
                            Message msg = new Message();
                            msg.what = 168;
                            msg.obj = bundle;
                            mhandler.sendMessage(msg);
                        }
                    }
                });
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                                 @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the location request is handled. Each permission granted in it goes on to
        // onPermissionGranted, and a denial does nothing.
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION_LOCATION:
                if (grantResults.length > 0) {
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED){
                            onPermissionGranted(permissions[i]);
                        }
                    }
                }
                break;
        }
    }

    private void checkPermissions() {
        // Bluetooth must be on; if it is off, a toast asks for it and no permission is requested.
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            Toast.makeText(getActivity(), "请打开蓝牙", Toast.LENGTH_LONG).show();
            return;
        }

        String[] permissions = {
                Manifest.permission.ACCESS_FINE_LOCATION,
        };

        List<String> permissionDeniedList = new ArrayList<>();
        // Granted permissions go ahead at once, and the rest are requested together, with the
        // result arriving in onRequestPermissionsResult.
        for (String permission : permissions) {
            int permissionCheck = ContextCompat.checkSelfPermission(getActivity(), permission);
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                onPermissionGranted(permission);
            } else {
                permissionDeniedList.add(permission);
            }
        }
        if (!permissionDeniedList.isEmpty()) {
            String[] deniedPermissions = permissionDeniedList.toArray(new String[permissionDeniedList.size()]);
            requestPermissions(deniedPermissions, REQUEST_CODE_PERMISSION_LOCATION);
        }
    }

    private void onPermissionGranted(String permission) {
        switch (permission) {
            case Manifest.permission.ACCESS_FINE_LOCATION:
                // On Android M and later the scan needs GPS on. If GPS is off, a dialog either
                // finishes the host activity or opens location settings, whose return is handled
                // in onActivityResult. Below M, or with GPS on, the scan starts directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !checkGPSIsOpen()) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.notifyTitle)
                            .setMessage(R.string.gpsNotifyMsg)
                            .setNegativeButton(R.string.cancel,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            getActivity().finish();
                                        }
                                    })
                            .setPositiveButton(R.string.setting,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                            startActivityForResult(intent, REQUEST_CODE_OPEN_GPS);
                                        }
                                    })

                            .setCancelable(false)
                            .show();
                } else {
                    setScanRule();
                    startScan();
                }
                break;
        }
    }

    private boolean checkGPSIsOpen() {
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // A missing LocationManager counts as GPS off.
        if (locationManager == null)
            return false;
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_OPEN_GPS:
                // Returning from location settings starts the scan only if GPS is now on.
                // Otherwise nothing happens until the settings panel is expanded again.
                if (checkGPSIsOpen()) {
                    setScanRule();
                    startScan();
                }
                break;
        }
    }


}
