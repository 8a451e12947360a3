/*
 * Lists one day's ECG recordings and drives their transfer from a Bluetooth device. Broadcasts
 * from elsewhere in the app announce each file on the device, and the fragment adds a pending row
 * for each one. Tapping a pending row broadcasts a request for that file, and later progress
 * broadcasts update only that row, which updatarow and fileTotalSize track. A finish broadcast or
 * a newly chosen date triggers handler message 1, which replaces the whole list with the rows
 * stored in the database for the selected date. The upload service starts once Bluetooth, location
 * permission and GPS are in place, and choosing a date restarts it and also starts the compute
 * service.
 */
package com.fenmera.hrv.ecgapp.Fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.clj.fastble.BleManager;
import com.hjq.base.BaseDialog;
import com.hjq.widget.view.SwitchButton;
import com.fenmera.hrv.ecgapp.Bean.DataBean;
import com.fenmera.hrv.ecgapp.Bean.DataBeanDao;
import com.fenmera.hrv.ecgapp.Bean.UpdataBean;
import com.fenmera.hrv.ecgapp.Dao.MyDataDao;
import com.fenmera.hrv.ecgapp.Dialog.DateDialog;
import com.fenmera.hrv.ecgapp.ECGResDetailActivity;
import com.fenmera.hrv.ecgapp.Othors.Consts;
import com.fenmera.hrv.ecgapp.R;
import com.fenmera.hrv.ecgapp.Services.ComputeAndUpLoadService;
import com.fenmera.hrv.ecgapp.Services.HistoryECGUpLoadService;
import com.fenmera.hrv.ecgapp.adapter.UpDataAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HistoryDataFragment2 extends Fragment {
    String TAG="HistoryDataFragment";
    private String mFrom;
    UpDataAdapter dataAdapter;
    /**
     * Backs the adapter directly. Every change here is followed by notifyDataSetChanged so the
     * list view redraws.
     */
    List<UpdataBean> UpDatas = new ArrayList<>();
    boolean queryFlag = false;
    ListView lv_data;
    Button bt_getDate;
    TextView tv_showAll;
    SwitchButton switchButton;
    /**
     * Index of the row whose file was requested, or -1 when no row is requested. Progress
     * broadcasts are ignored while it is -1, and it is reset each time the list is cleared.
     */
    int updatarow = -1;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Queues message 1 so the handler loads the stored rows for the selected date into the
        // list.
        Message message = new Message();
        message.what = 1;
        mhandler.sendMessage(message);

        if (getArguments() != null) {
            mFrom = getArguments().getString("from");
        }
        // 初始化蓝牙模块
        BleManager.getInstance().init(getActivity().getApplication());
        // Reconnects once after 5000 ms, gives up on a connection after 20000 ms, and times out
        // each operation after 5000 ms.
        BleManager.getInstance()
                .enableLog(true)
                .setReConnectCount(1, 5000)
                .setConnectOverTime(20000)
                .setOperateTimeout(5000);
        queryFlag = true;
        // The adapter holds UpDatas itself, so rows added or cleared later appear after
        // notifyDataSetChanged without building a new adapter.
        dataAdapter = new UpDataAdapter(getActivity(), R.layout.adapter_historydata, UpDatas);
    }

    /**
     * Builds the fragment with the caller's "from" value in its arguments, where onCreate reads it
     * back into mFrom.
     */
    public static Fragment newInstance(String from) {
        HistoryDataFragment2 f = new HistoryDataFragment2();
        Bundle b = new Bundle();
        b.putString("from", from);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG,"onResume====================");
        // 注册蓝牙数据数据接收器
        getActivity().registerReceiver(mSaveDataReceiver, makeGattUpdateIntentFilter());
    }

    @Override
    public void onPause() {
        super.onPause();
        // 注销接收器，onResume再注册
        getActivity().unregisterReceiver(mSaveDataReceiver);
    }


    // 查询返回
    private final BroadcastReceiver mSaveDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Each intent carries one action, so at most one of the three branches below runs per
            // broadcast.
            final String action = intent.getAction();
            Log.d("文件大小", action);
            if (action.equals(Consts.SelectDateOrder_s_Action)) {
                byte[] seldate = intent.getByteArrayExtra(Consts.SelectDateOrder_s);
                // The size extra minus three. For example, 603 gives 600, and a missing extra
                // gives -3. The value is stored on the row and also left in the shared field.
                fileTotalSize = (intent.getIntExtra(Consts.SelectFileSizeOrder_s, 0) - 3);// 计算总个数
                Log.d(TAG, "文件总大小==" + fileTotalSize);
                UpdataBean bean = new UpdataBean();
                bean.setFiledataSize(fileTotalSize);
                bean.setData_res("正在分析。。。");
                bean.setData_updataState("未上传");
                bean.setResouseID(getResources().getDrawable(R.drawable.updatastate1));
                bean.setUpdataprogress(0);

                // Bytes 4 to 6 are read unsigned as hour, minute and second. Each is zero-padded,
                // so 9, 5 and 30 become "09:05:30".
                int hour = seldate[4] & 0xFF;
                int minute = seldate[5] & 0xFF;
                int second = seldate[6] & 0xFF;

                String time = (hour > 9 ? "" : "0") + hour + ":" + (minute > 9 ? "" : "0") + minute + ":" + (second > 9 ? "" : "0") + second;
                // The trailing dash gives the same shape as the "start-end" text of stored rows,
                // so the click handler can cut the start time at the first dash.
                bean.setData_Time(time + "-");
                bean.setSeldata(seldate);
                UpDatas.add(bean);
                dataAdapter.notifyDataSetChanged();
            }
            // A list rebuilt by message 1 no longer holds the clicked row.
            if (action.equals(Consts.FileSize_s_Action) && updatarow >= 0) {
                // The count actually transferred so far, which is compared with fileTotalSize to
                // get a percentage.
                final int mfilesize = intent.getIntExtra(Consts.Progress, 0); // 实际下载数量,计算进度
                System.out.println("FileSize_s_Action" + mfilesize);
                Log.d(TAG, "文件总大小==" + fileTotalSize);
                Log.d(TAG, "文件大小：===" + mfilesize * 100 / fileTotalSize);
                // Integer percentage that rounds down. For example, 150 of 600 gives 150*100/600 =
                // 25, so 100 is reached only when the count reaches the total.
                UpDatas.get(updatarow).setUpdataprogress(mfilesize * 100 / fileTotalSize);
                UpDatas.get(updatarow).setData_updataState("正在上传");
                // On reaching 100 the row switches to the finished icon and the success state.
                // After that it no longer counts as pending for clicks.
                if (mfilesize * 100 / fileTotalSize >= 100) {
                    UpDatas.get(updatarow).setResouseID(getResources().getDrawable(R.drawable.upfinish));
                    UpDatas.get(updatarow).setData_updataState("上传成功");
                }
                dataAdapter.notifyDataSetChanged();
            }
            // The device has finished listing files, so the list is reloaded from the database for
            // the current date.
            if (action.equals(Consts.SelectDateOrder_s_Finish_Action)) {
                Message message = new Message();
                message.what = 1;
                mhandler.sendMessage(message);
            }

        }
    };


    /**
     * Subscribes to exactly the three actions that onReceive tests.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Consts.SelectDateOrder_s_Action);
        intentFilter.addAction(Consts.FileSize_s_Action);
        intentFilter.addAction(Consts.SelectDateOrder_s_Finish_Action);
        return intentFilter;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    int Year;
    int Month;
    int Day;
    String save_Year;
    String save_Month;
    String save_Day;
    String save_Hour;
    String save_Minute;
    String save_Second;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.data_fragment_layout2, null);
        bt_getDate = view.findViewById(R.id.bt_data);
        tv_showAll = view.findViewById(R.id.showAll);
        tv_showAll.setText("有效");
        Calendar c = Calendar.getInstance();
        Year =c.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, so one is added to get the calendar month shown and
        // sent to the services.
        Month =c.get(Calendar.MONTH) +1;
        Day = c.get(Calendar.DATE);
        save_Year = Year+"";
        // Pads single-digit values to two digits, so 3 becomes "03". These strings also form the
        // database query key in the handler.
        save_Month =  (Month > 9 ? "" : "0") + Month;
        save_Day = (Day  > 9 ? "" : "0") + Day ;
        bt_getDate.setText(save_Year +"年"+save_Month +"月"+save_Day +"日");
        switchButton = view.findViewById(R.id.sb_find_switch);
        switchButton.setColor(getResources().getColor(R.color.page1_start_color), Color.WHITE);
        // 断开所有连接
        BleManager.getInstance().disconnectAllDevice();
        checkPermissions();
        bt_getDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DateDialog.Builder(getActivity())
                        // 标题
                        .setTitle(getString(R.string.date_title))
                        // 确定按钮文本
                        .setConfirm(getString(R.string.common_confirm))
                        // 设置取消按钮文本
                        .setCancel(getString(R.string.common_cancel))
                        .setListener(new DateDialog.OnListener() {

                            @Override
                            public void onSelected(BaseDialog dialog, int year, int month, int day) {
                                Year = year;
                                Month = month;
                                Day = day;
                                save_Year = Year+"";
                                save_Month =  (Month > 9 ? "" : "0") + Month;
                                save_Day = (Day  > 9 ? "" : "0") + Day ;
                                bt_getDate.setText(save_Year +"年"+save_Month +"月"+save_Day +"日");
                                // 清空列表
                                UpDatas.clear();
                                updatarow = -1;
                                // 断开所有连接
                                BleManager.getInstance().disconnectAllDevice();
                                // 停止上传服务
                                Intent stopServiceIntent = new Intent(getActivity(), HistoryECGUpLoadService.class);
                                // Stopping first tears down a running upload service, so the next
                                // startService hands the new date to a fresh instance.
                                getActivity().stopService(stopServiceIntent);
                                // 开启上传服务
                                Intent startServiceIntent = new Intent(getActivity(), HistoryECGUpLoadService.class);
                                startServiceIntent.putExtra("YEAR",Year);
                                startServiceIntent.putExtra("MONTH",Month);
                                startServiceIntent.putExtra("DAY",Day);
                                getActivity().startService(startServiceIntent);
                                // 开启计算服务
                                Intent mCompute = new Intent(getActivity(), ComputeAndUpLoadService.class);
                                mCompute.putExtra("YEAR",Year);
                                mCompute.putExtra("MONTH",Month);
                                mCompute.putExtra("DAY",Day);
                                getActivity().startService(mCompute);

                                // Loads the stored rows for the newly chosen date, which replaces
                                // the list just cleared.
                                Message message = new Message();
                                message.what = 1;
                                mhandler.sendMessage(message);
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
            public void onCheckedChanged(SwitchButton button, boolean isChecked) {
                // Only the label changes here; the switch does not filter the rows.
                tv_showAll.setText(isChecked ? "有效" : "全部");
            }
        });
        lv_data = view.findViewById(R.id.list_view);
        lv_data.setAdapter(dataAdapter);
        lv_data.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UpdataBean updataBean = UpDatas.get(position);
                // Only rows added by the receiver start as "未上传", since rows loaded from the
                // database are marked either uploaded or uploading.
                if (updataBean.getData_updataState().equals("未上传")) {
                    updatarow = position;
                    // Restores the shared total from this row, because later receiver broadcasts
                    // may have overwritten the field with another file's size.
                    fileTotalSize = updataBean.getFiledataSize();
                    Intent intent = new Intent();
                    intent.setAction(Consts.SelectDateOrder_Action);
                    intent.putExtra(Consts.SelectDateOrder, updataBean.getSeldata());
                    intent.putExtra(Consts.SelectDateOrder_fileSize, updataBean.getFiledataSize());
                    // Asks for the tapped file by sending its selection bytes and size. Progress
                    // then arrives as FileSize_s_Action broadcasts.
                    getActivity().sendBroadcast(intent);
                } else {
                    // Rows whose result is still "未分析" are not opened; a short notice is shown
                    // instead.
                    if (updataBean.getData_res().equals("未分析")) {
                        Toast.makeText(getActivity(), "数据正在分析中，请稍后。。。", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        String time = updataBean.getData_Time();
                        Intent mintent = new Intent();
                        mintent.setClass(getActivity(), ECGResDetailActivity.class);
                        // Passes only the start time, the text before the first dash. For example,
                        // "09:05:30-" gives "09:05:30".
                        mintent.putExtra(Consts.StartTime, time.substring(0,time.indexOf("-")));
                        mintent.putExtra(Consts.GetDataType,1);
                        startActivity(mintent);
                    }
                }


            }
        });
        dataAdapter.notifyDataSetChanged();
        return view;

    }


    private Handler mhandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // Query key built as year-month-day from the padded strings, matching the Data
                // property of the stored beans.
                String time =save_Year+"-"+save_Month+"-"+ save_Day;
                List<DataBean> dataBeans = MyDataDao.queryByProperty(DataBeanDao.Properties.Data, time);
                // The list is cleared before refilling, so rows added by the receiver are replaced
                // by the stored rows for the date, and the clicked row is forgotten.
                UpDatas.clear();
                updatarow = -1;
                for (int i = 0, size = dataBeans.size(); i < size; i++) {
                    UpdataBean bean = new UpdataBean();
                    bean.setData_res(dataBeans.get(i).getResult());
                    // A saveState of 1 means uploaded; any other value is shown as still
                    // uploading.
                    bean.setData_updataState(dataBeans.get(i).getSaveState() == 1 ? "上传成功" : "正在上传");
                    bean.setData_Time(dataBeans.get(i).getStartTime()+"-"+dataBeans.get(i).getEndTime());
                    // Every stored row gets the finished icon and full progress, whatever its
                    // saveState.
                    bean.setResouseID(getResources().getDrawable(R.drawable.upfinish));
                    bean.setUpdataprogress(100);
                    UpDatas.add(bean);
                }
                dataAdapter.notifyDataSetChanged();
            }

        }
    };
    /**
     * Total item count of the file being transferred. The receiver writes it when a file is
     * announced, and a click writes it when a file is requested.
     */
    int fileTotalSize = 0;

    /**
     * 判断Gps和蓝牙是否打开
     */
    private void checkPermissions() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // When Bluetooth is off, it is switched on and the permission check is skipped on this
        // pass, so the upload service is not started here.
        if (!adapter.isEnabled()) {
            BleManager.getInstance().enableBluetooth();
        } else {

            String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
            List<String> permissionDeniedList = new ArrayList<>();
            for (String permission : permissions) {
                // Granted permissions go straight to onPermissionGranted, while denied ones are
                // collected into a single request.
                int permissionCheck = ContextCompat.checkSelfPermission(getActivity(), permission);
                if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                    onPermissionGranted(permission);
                } else {
                    permissionDeniedList.add(permission);
                }
            }
            if (!permissionDeniedList.isEmpty()) {
                String[] deniedPermissions = permissionDeniedList.toArray(new String[permissionDeniedList.size()]);
                // This request is made through the activity, so the user's answer is delivered to
                // the activity's permission callback.
                ActivityCompat.requestPermissions(getActivity(), deniedPermissions, REQUEST_CODE_PERMISSION_LOCATION);
            }
        }

    }


    /**
     * Request code for the location settings screen, matched in onActivityResult.
     */
    private final static int REQUEST_CODE_OPEN_GPS = 1;
    private final static int REQUEST_CODE_PERMISSION_LOCATION = 2;

    private void onPermissionGranted(String permission) {
        switch (permission) {
            case Manifest.permission.ACCESS_FINE_LOCATION:
                // GPS state is checked only on API 23 and above; older versions start the upload
                // service as soon as permission is held.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !checkGPSIsOpen()) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.notifyTitle)
                            .setMessage(R.string.gpsNotifyMsg)
                            .setNegativeButton(R.string.cancel,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Declining to open the settings closes the whole host
                                            // activity, because the dialog cannot be dismissed any
                                            // other way.
                                            getActivity().finish();
                                        }
                                    })
                            .setPositiveButton(R.string.setting,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                            // The result comes back to onActivityResult under
                                            // REQUEST_CODE_OPEN_GPS, where GPS is checked again.
                                            startActivityForResult(intent, REQUEST_CODE_OPEN_GPS);
                                        }
                                    })

                            .setCancelable(false)
                            .show();
                } else {
                    // Starts the upload service with the current year, month and day, which are
                    // today's date until a date is picked.
                    Intent intent = new Intent(getActivity(), HistoryECGUpLoadService.class);
                    intent.putExtra("YEAR",Year);
                    intent.putExtra("MONTH",Month);
                    intent.putExtra("DAY",Day);
                    getActivity().startService(intent);
                }
                break;
        }
    }

/**
 * 判断GPS是否开启
 */
private boolean checkGPSIsOpen() {
        android.location.LocationManager locationManager = (android.location.LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // Returns false when there is no location service, which is treated the same as GPS being
        // off.
        if (locationManager == null)
        return false;
        return locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
        }

@Override
public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case REQUEST_CODE_OPEN_GPS:
        // If GPS is still off after returning from settings, nothing starts and the dialog is not
        // shown again.
        if (checkGPSIsOpen()) {
        Intent intent = new Intent(getActivity(), HistoryECGUpLoadService.class);
        intent.putExtra("YEAR",Year);
        intent.putExtra("MONTH",Month);
        intent.putExtra("DAY",Day);
        getActivity().startService(intent);
        }
    break;
            default:break;
        }

        }

}
