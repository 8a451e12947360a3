/*
 * Runs one live measurement session against a Bluetooth ECG patch passed in by intent. It
 * subscribes to notifications, writes a time-set frame, and 5 seconds after the subscription
 * succeeds it opens a text file and writes a start command. Each ECG notification carries 25
 * two-byte samples. Each sample is saved raw, passed through a second-order IIR filter, drawn on
 * the chart, and handed through CalHander to a beat detector whose R-peak positions drive the
 * heart rate and, every 20 seconds, body pressure, mental pressure and fatigue scores. Background
 * loops run while bConnect is true. On confirmed exit the collected series are packed into arrays
 * for ECGResDetailActivity.
 */
package com.fenmera.hrv.ecgapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.utils.HexUtil;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;
import com.fenmera.hrv.ecgapp.Alg.ListOperation;
import com.fenmera.hrv.ecgapp.Alg.MentalPressureIndex;
import com.fenmera.hrv.ecgapp.Alg.PPGAlg;
import com.fenmera.hrv.ecgapp.Othors.ByteUtils;
import com.fenmera.hrv.ecgapp.Othors.Consts;
import com.fenmera.hrv.ecgapp.Othors.FileOper;
import com.fenmera.hrv.ecgapp.Othors.SharedPreferencesUtils;
import com.fenmera.hrv.ecgapp.Othors.WaveViewTools;
import com.daltanor.ecglib.NativieUtils;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 测量界面
 */
public class MeasureActivity extends Activity {
    LineChart waveView;

    /**
     * Notifications are subscribed on UUID_NOTIFY and commands are written to UUID_WRITE, both
     * looked up inside UUID_SERVICE.
     */
    public static final UUID UUID_SERVICE = UUID.fromString("8653000a-43e6-47b7-9cb0-5fc21d4ae340");
    public static final UUID UUID_NOTIFY = UUID.fromString("8653000b-43e6-47b7-9cb0-5fc21d4ae340");
    public static final UUID UUID_WRITE = UUID.fromString("8653000c-43e6-47b7-9cb0-5fc21d4ae340");

    BleDevice ECGDevice;
    BluetoothGatt gatt;
    BluetoothGattService service;
    BluetoothGattCharacteristic characteristic_WRITE;
    BluetoothGattCharacteristic characteristic_READ;

    /**
     * Gate for the three background loops started from CalHander. Any successful write sets it
     * true, and exit or onDestroy sets it false, which ends each loop after its current sleep.
     */
    Boolean bConnect = false;

    /**
     * True until the first ECG sample arrives, so that sample can prime the filter state once
     * before normal one-step filtering takes over.
     */
    Boolean filterFlag=true;
    Boolean ele_off=false;
    TextView tv_ele_off;

    LinearLayout l_notify;
    TextView tv_Reminder;
    TextView tv_Reminder_detail;

    TextView tv_temp_HR;//瞬时心率
    TextView tv_HR;//平均心率
    TextView tv_BodyPressure;
    TextView tv_MentalPressure;
    TextView tv_Fatigure;

    TextView tv_BodyPressure_res;
    TextView tv_MentalPressure_res;
    TextView tv_Fatigure_res;

    TextView tv_Tempture;
    TextView tv_showtime;

    ProgressBar pb_temp_HR;
    ProgressBar pb_HR;//平均心率
    ProgressBar pb_BodyPressure;
    ProgressBar pb_MentalPressure;
    ProgressBar pb_Fatigure;

    /**
     * Set when the 0x9999 message opens the output file, and passed to the result screen on exit.
     */
    String save_file_Path;
    /**
     * Null until the 0x9999 message opens the file. Samples that arrive while it is null are drawn
     * and analysed but not saved.
     */
    BufferedWriter ECG_bw;//写ECG数据
    ImageView myBatterView;
    Button bt_end;

    /**
     * Every filtered sample is appended here. Its size divided by Consts.SampleRate is the elapsed
     * time shown by the clock loop.
     */
    public List<Float> listPPGData1;//滤波后数据链表
    WaveViewTools waveViewTools;
    YAxis leftAxis=null;

    /**
     * The a values are the feedback terms and the b values the feed-forward terms of the filter in
     * updateReceivedData; a[0] is never read. The b values sum to zero, so a constant input
     * settles to zero output.
     */
    float[] a_BP5 = { 1.0000f, -1.4142f, 0.4234f};
    float[] b_BP5 = { 0.2883f, 0.0000f,-0.2883f};
    /**
     * Filter history that persists across notifications: x[2] is the newest input and x[0] the
     * oldest, y[1] and y[2] are the two previous outputs, and y[0] is the latest output.
     */
    float[] x={0.0f,0.0f,0.0f};
    float[] y={0.0f,0.0f,0.0f};

    /**
     * Fixed frames written to the device: readECG is sent by the 0x9999 message and
     * ResponseTemptQE every 5 seconds by the 0x909 loop. They are sent byte for byte as stored.
     */
    byte[] readECG = {(byte) 0xAC, (byte) 0xEB, (byte) 0xA3, (byte) 0x0F, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0xA6, (byte) 0x47, (byte) 0xAD, (byte) 0xEF};
    byte[] Response_readECG={(byte)0xAC,(byte)0xEB,(byte)0xB3,(byte)0x0F,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x22,(byte)0xCE,(byte)0xAD,(byte)0xEF};
    byte[] stopread={(byte)0xAC,(byte)0xEB,(byte)0xA4,(byte)0x0F,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x80,(byte)0x77,(byte)0xAD,(byte)0xEF};
    byte[] Response_stopread={(byte)0xAC,(byte)0xEB,(byte)0xB4,(byte)0x0F,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x97,(byte)0x0E,(byte)0xAD,(byte)0xEF};
    byte[] ResponseTemptQE={(byte)0xAC,(byte)0xEB,(byte)0xB2,(byte)0x0F,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x66,(byte)0x17,(byte)0xAD,(byte)0xEF};
    byte[] OffLine={(byte)0xAC,(byte)0xEB,(byte)0xA6,(byte)0x0F,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x2F,(byte)0x0D,(byte)0xAD,(byte)0xEF};
    byte[] Response_OffLine={(byte)0xAC,(byte)0xEB,(byte)0xB6,(byte)0x0F,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x54,(byte)0xD7,(byte)0xAD,(byte)0xEF};

    ListOperation lo=new ListOperation();
    ByteUtils bu=new ByteUtils();
    /**
     * Holds sample indices counted from the first sample fed to the detector. Only beats that
     * CalHander counts as normal or unknown are added here.
     */
    List<Integer> ppgRpos=new ArrayList<>();// 存放每个R点到全局头部的点数值
    List<Double> List_BodyPressure=new ArrayList<>();
    List<Double> List_Fatigure=new ArrayList<>();
    List<Double> List_MentalPressure=new ArrayList<>();
    List<Double> List_Tempture=new ArrayList<>();
    /**
     * HR_arr and List_Time_S are appended together in the 0x111 branch, so index i of each refers
     * to the same accepted heart rate.
     */
    List<Integer> HR_arr=new ArrayList<>();
    List<Long> List_Time_S=new ArrayList<>();
    /**
     * List_Time_L gets one timestamp per HRV pass, parallel to the three index lists above it.
     */
    List<Long> List_Time_L=new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_measureactivity);
        initialViews();
        initialppgchart();
        // This frame must be built before initialBle, because the notify-success callback writes
        // it straight away.
        TimeCalibration = ByteUtils.getTimeCalibration((byte) 0xA1,ByteUtils.getTimeByte());//调整时间功能
        initialBle();
        // These delays start the clock loop at 1 second, the periodic-write loop at 5 seconds and
        // the HRV loop at 20 seconds. Each loop runs only if a write has already succeeded by
        // then; otherwise its thread ends at once and is not started again here.
        CalHander.sendEmptyMessageDelayed(0x0505, 1000);
        CalHander.sendEmptyMessageDelayed(0x0909, 5000);
        CalHander.sendEmptyMessageDelayed(0x0606, 20000);
        // Resets the beat detector state before the first sample is fed in through the 0x123
        // message.
        NativieUtils.ResetBDAC();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        // This ends the loops and releases the file and the device link when the screen goes away,
        // including after the exit dialog finishes it.
        bConnect = false;
        if (ECG_bw != null) {
            try {
                ECG_bw.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        BleManager.getInstance().disconnectAllDevice();

    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
    }

    /**
     * Back is consumed and routed to the same confirm dialog as the end button, so the session
     * always ends through ExitMySystem.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode== KeyEvent.KEYCODE_BACK){
            ExitMySystem();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initialBle(){
        // The GATT, the service and both characteristics are read directly from the device in the
        // intent. The device must already be connected before this screen opens.
        ECGDevice=getIntent().getParcelableExtra(Consts.BindBLEDEVICE);
        gatt = BleManager.getInstance().getBluetoothGatt(ECGDevice);
        service = gatt.getService(UUID_SERVICE);
        characteristic_WRITE = service.getCharacteristic(UUID_WRITE);
        characteristic_READ=service.getCharacteristic(UUID_NOTIFY);
        Read(ECGDevice,characteristic_READ);
    }

    private static final String TAG = "MeasureActivity";
    /**
     * Subscribes to notifications on the device. Success starts the time-set write and schedules
     * recording, and each incoming packet is routed by its length.
     */
    private void Read(BleDevice bleDevice,BluetoothGattCharacteristic characteristic) {

        BleManager.getInstance().notify(
                bleDevice,
                UUID_SERVICE.toString(),
                UUID_NOTIFY.toString(),
                new BleNotifyCallback() {

                    @Override
                    public void onNotifySuccess() {
                        Log.d(TAG+"bbb", "onNotifySuccess");
                        // The time-set frame goes out first. Its write success is normally what
                        // first sets bConnect.
                        writeCommand(ECGDevice,characteristic_WRITE,TimeCalibration);
                        Log.d(TAG+"bbb", ByteUtils.byteArrayToHexString(TimeCalibration));
                        // Recording and the start command follow 5 seconds later through the
                        // 0x9999 branch of CalHander.
                        Message msg_start=new Message();
                        msg_start.what=0x9999;
                        CalHander.sendMessageDelayed(msg_start,5000);
                    }

                    @Override
                    public void onNotifyFailure(final BleException exception) {
                        Log.d(TAG, "onNotifyFailure");
                    }

                    @Override
                    public void onCharacteristicChanged(byte[] data) {
                        Log.d(TAG, "onCharacteristicChanged");
                        Log.d(TAG, HexUtil.formatHexString(data, true));
                        // Exactly 11 bytes means a status frame (temperature, battery, lead-off or
                        // command reply). Every other length is treated as an ECG frame and
                        // checked further there.
                        if(data.length==11){//体温或导联脱落
                            updateReceivedTempData(data);
                        } else {//心电数据
                            updateReceivedData(data);
                        }
                    }
                });
    }

    /**
     * Built once in onCreate from the current time and sent once, when the notify subscription
     * succeeds.
     */
    byte[] TimeCalibration;

    /**
     * 向设备写入命令
     */
    private void writeCommand(BleDevice bleDevice, BluetoothGattCharacteristic characteristic, byte[] hex){
        // The service and characteristic UUIDs are taken from the characteristic passed in.
        // Success sets bConnect, so any successful write, and not just the first, keeps the loops
        // allowed to run.
        BleManager.getInstance().write(
                bleDevice,
                characteristic.getService().getUuid().toString(),
                characteristic.getUuid().toString(),
                hex,
                new BleWriteCallback() {

                    @Override
                    public void onWriteSuccess(final int current, final int total, final byte[] justWrite) {
                        Log.d(TAG, "onWriteSuccess");
                        bConnect = true;
                    }

                    @Override
                    public void onWriteFailure(final BleException exception) {

                        Log.d(TAG, "onWriteFailure");
                    }
                });
    }

    /**
     * Looks up every view, sets the default "normal" reminder and a full battery image, hides the
     * lead-off label and creates the sample list.
     */
    private void initialViews(){
        l_notify=findViewById(R.id.notify);
        // The blue background is the normal state. The 0x111 branch switches it to red when the
        // rate is out of range and back to blue when it returns.
        l_notify.setBackground(getResources().getDrawable(R.drawable.reminder_blue));
        tv_Reminder=findViewById(R.id.reminder);
        tv_Reminder_detail=findViewById(R.id.reminder_detail);
        tv_Reminder.setText("正常");
        tv_Reminder_detail.setText("一切静好，请您继续保持");

        myBatterView=findViewById(R.id.MyBatterView);
        myBatterView.setBackground(getResources().getDrawable(R.drawable.batter100));

        waveView=findViewById(R.id.surfaceview_dis_PPGwave);
        tv_temp_HR=findViewById(R.id.tv_temp_HR) ;
        tv_HR=findViewById(R.id.tv_HR) ;
        tv_BodyPressure=findViewById(R.id.tv_BodyPressurev) ;
        tv_MentalPressure=findViewById(R.id.tv_MeantalPressurev) ;
        tv_Fatigure=findViewById(R.id.tv_Fatigurev) ;

        tv_BodyPressure_res=findViewById(R.id.tv_BodyPressure_res);
        tv_MentalPressure_res=findViewById(R.id.tv_MeantalPressure_res);
        tv_Fatigure_res=findViewById(R.id.tv_Fatigure_res);

        tv_Tempture=findViewById(R.id.tempture) ;
        tv_showtime=findViewById(R.id.showtime) ;

        pb_temp_HR=findViewById(R.id.progressbar_temp_HR);
        pb_HR=findViewById(R.id.progressbar_HR);//平均心率
        pb_BodyPressure=findViewById(R.id.progressbar_BodyPressure) ;
        pb_MentalPressure=findViewById(R.id.progressbar_MentalPressure);
        pb_Fatigure=findViewById(R.id.progressbar_Fatigure);

        tv_ele_off=findViewById(R.id.ele_Off);
        tv_ele_off.setVisibility(View.INVISIBLE);

        listPPGData1=new ArrayList<Float>();

        bt_end=findViewById(R.id.bt_end);
        bt_end.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ExitMySystem();
            }
        });
    }


    /**
     * Handles 11-byte status frames by their command byte at index 2. Temperature frames also
     * carry battery voltage, and lead-off frames toggle the warning label. Reply frames for start,
     * stop and time-set only pass through or get logged.
     */
    private void updateReceivedTempData(byte[] data){
        Log.d("updateReceivedTempData", "data==" + ByteUtils.byteArrayToHexString(data));
        if (data[2] == (byte) 0xA2) {//体温
            // Bytes 4 and 5 form a big-endian value in tenths of a degree. For example, 0x01 and
            // 0x6D give 365, which is shown as 36.5℃. Each reading is also kept for the result
            // screen.
            double TMP= ((double) ((data[4] & 0xFF) << 8) + ((data[5] & 0xFF)))/10.0f;
            /*定义一个32位数字，通过移位运算，组合成为一个新的32位数字，0xFF是255的ff*/
            double battVoltage=(data[6]&0xFF)/10.0;
            tv_Tempture.setText(TMP + "℃");
            List_Tempture.add(TMP);
            // Byte 6 is the voltage in tenths of a volt. At 3.7 V, (4.0-3.7)/0.13 = 2.3, which
            // truncates to 2, giving level 8 and the 90% image. At 4.0 V or above the level is 10,
            // which matches no case, so the image is left unchanged.
            int batter_level=10-(int)((4.0-battVoltage)/0.13);
            switch (batter_level){
                case 0:
                    myBatterView.setBackground(getResources().getDrawable(R.drawable.batter10));
                    break;
                case 1:
                    myBatterView.setBackground(getResources().getDrawable(R.drawable.batter20));
                    break;
                case 2:
                    myBatterView.setBackground(getResources().getDrawable(R.drawable.batter30));
                    break;
                case 3:
                    myBatterView.setBackground(getResources().getDrawable(R.drawable.batter40));
                    break;
                case 4:
                    myBatterView.setBackground(getResources().getDrawable(R.drawable.batter50));
                    break;
                case 5:
                    myBatterView.setBackground(getResources().getDrawable(R.drawable.batter60));
                    break;
                case 6:
                    myBatterView.setBackground(getResources().getDrawable(R.drawable.batter70));
                    break;
                case 7:
                    myBatterView.setBackground(getResources().getDrawable(R.drawable.batter80));
                    break;
                case 8:
                    myBatterView.setBackground(getResources().getDrawable(R.drawable.batter90));
                    break;
                case 9:
                    myBatterView.setBackground(getResources().getDrawable(R.drawable.batter100));
                    break;
            }
        }//体温接收完毕
        else if(data[2]==(byte)0xB3||data[2]==(byte)0xB4){//开始读取/停止读取的应答
        }
        else if(data[2]==(byte)0xA6){//导联线脱落
            Log.d("data","导联线脱落");
            // Only a value of exactly 1 in byte 4 counts as lead-off. Any other value hides the
            // warning.
            ele_off=(data[4]==1);
            if(ele_off){
                tv_ele_off.setVisibility(View.VISIBLE);
            }
            else{
                tv_ele_off.setVisibility(View.INVISIBLE);
            }
        }
        else if(data[2]==(byte)0xB1){
            Log.d(TAG,"时间发送成功");
        }
        else {
        }
    }


    /**
     * Decodes one ECG frame. Each of its 25 samples is saved, filtered, plotted and posted to
     * CalHander, in that order, so the detector sees samples in arrival order.
     */
    private void updateReceivedData(byte[] data){
        if(data[0]==(byte)0xac&&data[1]==(byte)0xeb){
            // Frames whose header or type bytes differ from these fixed values are ignored
            // entirely, with nothing saved or counted.
            if(data[2]==(byte)0xA5&&data[3]==(byte)0x3a){//心电贴到数据
                // The payload starts at byte 4 with 25 samples of 2 bytes each, so bytes 4 to 53
                // are read and the frame must be at least 54 bytes long.
                int ppgNum=25;
                for (int i = 0; i <ppgNum; i++) {
                    byte[] bytes = new byte[2];//每次取两个字节进行组合
                    bytes[0] = data[i*2+4];
                    bytes[1] = data[i*2+5];
                    float ppgData = bu.byteArrayTofloat2(bytes);//2字节组合后转化成float
                    // The file gets the unfiltered integer form of each sample, one per line with
                    // CRLF endings, while the float form goes to the filter.
                    String wirtedata=String.format("%d\r\n",bu.byteArrayToint(bytes));
                    try {
                        if (ECG_bw != null) {
                            ECG_bw.write(wirtedata);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // The first sample is fed 1000 times so that the x and y history settles on a
                    // constant input. Because the filter blocks a constant, the first plotted
                    // value starts near zero instead of jumping.
                    if(filterFlag==true){
                        int len_temp=1000;
                        for (int l=0;l<len_temp;l++){
                            this.x[0]=this.x[1];
                            this.x[1]=this.x[2];
                            this.x[2]=ppgData;
                            // Difference equation: y[n] = b0*x[n] + b1*x[n-1] + b2*x[n-2] -
                            // a1*y[n-1] - a2*y[n-2]. The shifts that follow move the history along
                            // for the next sample.
                            this.y[0] = (this.b_BP5[0]*this.x[2]+this.b_BP5[1]*this.x[1]+this.b_BP5[2]*this.x[0]- this.a_BP5[1] * this.y[1] - this.a_BP5[2] * this.y[2]);
                            this.y[2] = this.y[1];
                            this.y[1] = this.y[0];
                        }

                        filterFlag=false;
                    }else {
                        this.x[0]=this.x[1];
                        this.x[1]=this.x[2];
                        this.x[2]=ppgData;
                        this.y[0] = (this.b_BP5[0]*this.x[2]+this.b_BP5[1]*this.x[1]+this.b_BP5[2]*this.x[0]- this.a_BP5[1] * this.y[1] - this.a_BP5[2] * this.y[2]);
                        this.y[2] = this.y[1];
                        this.y[1] = this.y[0];
                    }

                    // The filtered signal centres on zero, so 1.5 is added for the chart and the
                    // sample list. The detector instead gets the unshifted value.
                    float v=this.y[0]+1.5f;
                    listPPGData1.add(v);
                    waveViewTools.addEntry(v,this);
                    // One message per sample is posted. The detector receives the filtered value
                    // times 1000, truncated to int; for example, 0.0123 becomes 12.
                    Message msg1=new Message();
                    msg1.what=0x123;//往队列中添加数据用于心率
                    msg1.arg1=(int)(this.y[0]*1000);//放大1000倍
                    CalHander.sendMessage(msg1);
                }
            }//心电贴到数据
        }
    }

    /**
     * 退出程序
     */
    public void ExitMySystem(){
        // Shows a confirm dialog. On exit it stops the loops, closes the file, and packs the
        // collected lists into arrays for the result screen.
        new AlertDialog.Builder(MeasureActivity.this)
                .setIcon(R.drawable.heart)
                .setTitle(R.string.app_name)
                .setMessage("确定要退吗")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // 点击“取消”后不做任何操作
                    }
                }).setPositiveButton("退出", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // 停止测量并跳转到结果页
                bConnect = false;
                if (ECG_bw != null) {
                    try {
                        ECG_bw.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // The end time is taken at confirmation, not at the last sample received.
                timeX_End= System.currentTimeMillis();

                Intent intent = new Intent();
                intent.setClass(MeasureActivity.this, ECGResDetailActivity.class);

                // The count comes from List_Time_S, and HR_arr is read at the same indices,
                // because both lists grow together in the 0x111 branch.
                int listsize = List_Time_S.size();
                long List_Time_S_temp[] = new long[listsize];
                float AveHR[] = new float[listsize];
                for (int i = 0; i < listsize; i++) {
                    List_Time_S_temp[i] = List_Time_S.get(i);
                    // BigDecimal with HALF_UP keeps two decimal places. Heart rates are whole
                    // numbers, so their values pass through unchanged.
                    AveHR[i] = new BigDecimal(HR_arr.get(i)).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();//保留两位小数，四舍五入
                }

                // Sized by List_MentalPressure, the list that each HRV pass fills last, so the
                // other three lists are at least this long.
                listsize = List_MentalPressure.size();
                long List_Time_L_temp[] = new long[listsize];
                float List_BodyPressure_temp[] = new float[listsize];
                float List_Fatigure_temp[] = new float[listsize];
                float List_MentalPressure_temp[] = new float[listsize];
                for (int i = 0; i < listsize; i++) {
                    List_Time_L_temp[i] = List_Time_L.get(i);
                    List_BodyPressure_temp[i] = new BigDecimal(List_BodyPressure.get(i)).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                    List_Fatigure_temp[i] = new BigDecimal(List_Fatigure.get(i)).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                    List_MentalPressure_temp[i] = new BigDecimal(List_MentalPressure.get(i)).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                }

                int index = List_Tempture.size();
                float List_Tempture_temp[] = new float[index];
                for (int j = 0; j < index; j++) {
                    List_Tempture_temp[j] = new BigDecimal(List_Tempture.get(j)).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                }

                // The three beat counts travel as a float array in the order normal, unknown,
                // premature ventricular.
                float HeartDesease[] = {NormalBeatNum, UnknowBeatNum, PVCNum};
                intent.putExtra(Consts.GetDataType, 0);
                intent.putExtra(Consts.List_Times, List_Time_S_temp);
                intent.putExtra(Consts.List_Timel, List_Time_L_temp);
                intent.putExtra(Consts.List_BodyPressure, List_BodyPressure_temp);
                intent.putExtra(Consts.List_Fatigure, List_Fatigure_temp);
                intent.putExtra(Consts.List_MentalPressure, List_MentalPressure_temp);
                intent.putExtra(Consts.List_HR, AveHR);
                intent.putExtra(Consts.List_Tempture, List_Tempture_temp);

                intent.putExtra(Consts.HeartDeseaseRes, HeartDesease);
                intent.putExtra(Consts.TempSavePath, save_file_Path);
                intent.putExtra(Consts.StartDate, timeX_Start);
                intent.putExtra(Consts.EndDate, timeX_End);

                startActivity(intent);
                // finish leads to onDestroy, which clears bConnect again and disconnects every
                // device.
                finish();
            }
        }).show();
    }

    private void initialppgchart() {
        // The returned left axis is kept, but samples are added through waveViewTools.addEntry.
        waveViewTools = new WaveViewTools(waveView);
        leftAxis = waveViewTools.initialECGChart(this);
    }

    ////////////////数据刷新发送定时器
    long timeX_Start;
    long timeX_End;
    /**
     * Created with the main looper while the activity is built, so every branch runs on the UI
     * thread. Background loops post 0x506, 0x111 and 0x666 here to update views. Branches are
     * checked one after another, and each message matches at most one of them.
     */
    public final Handler CalHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0x123) {
                // ecgNum counts every sample handed to the detector, so it is the sample index of
                // the current sample.
                ecgNum = ecgNum + 1;
                // 心跳检测与分类，res[0]为R点相对当前点的偏移，res[1]为心跳类型
                NativieUtils.BeatDetectAndClassify2(msg.arg1, res);
                if (res[0] != 0) {//有检测到心跳

                    // For example, if ecgNum is 1000 and the detector reports an offset of 40, the
                    // R peak is at sample 960.
                    int index=ecgNum-res[0];//R点位置
                    // Types 13 and 1 add a position to ppgRpos. Type 5 is only counted, so its
                    // beat is left out of RR intervals and rates. Any other type changes nothing.
                    if(res[1]==13){//未知心跳类型
                        UnknowBeatNum=UnknowBeatNum+1;
                        ppgRpos.add(index);
                        System.out.println("A unknown beat type was detected at sample: "+index);
                    }
                    else if(res[1]==1){//正常心跳
                        ppgRpos.add(index);
                        NormalBeatNum=NormalBeatNum+1;
                        System.out.println("A normal beat type was detected at sample: " + index);
                    }
                    else if (res[1]==5){//室性早搏
                        PVCNum=PVCNum+1;
                        System.out.println("A premature ventricular contraction was detected at sample: "+index);
                    }
                    int heartRate_ppg=0;
                    // Needs at least 3 positions, so at least 2 RR intervals. It uses the last 5
                    // positions at most, which gives up to 4 intervals.
                    if(ppgRpos.size()>2){//显示最近5个心跳的平均值
                        int sub_index=Math.max(0,ppgRpos.size()-5);
                        List<Integer> temp=lo.SubList_I(ppgRpos,sub_index);
                        List<Integer> dtRR=lo.List_Diff_Integer(temp);

                        double meanRR=lo.mean(dtRR);//平均RR间期
                        // The mean interval is in samples. For example, at 250 samples per second
                        // a mean of 200 samples gives 250/200*60 = 75 beats per minute.
                        heartRate_ppg=(int) (Consts.SampleRate/meanRR*60);
                        Message msg1 = new Message();
                        msg1.what = 0x111; //平均瞬时心率
                        int r[]={heartRate_ppg,NormalBeatNum,UnknowBeatNum,PVCNum};
                        msg1.obj= r;
                        msg1.arg1=heartRate_ppg;
                        // Posted back to this handler, so the display update runs after the
                        // current message, in the 0x111 branch.
                        CalHander.sendMessage(msg1);
                    }
                }
            }

            if(msg.what==0x505){
                // Clock loop: every 100 ms it turns the number of received samples into hh:mm:ss
                // and posts it as 0x506, because the text view must be set on the UI thread.
                new Thread(new Runnable() {//计时显示线程
                    @Override
                    public void run() {
                        Log.d(TAG,"505进来了。。。。");
                        while (bConnect) {
                            //刷新时间
                            int list_size=listPPGData1.size();
                            Log.d("list长度==",""+list_size);
                            // For example, sec = 3725 gives second = 125, hour = 1, minuter =
                            // 125/60 = 2 and second1 = 5, which shows as "01:02:05".
                            int sec=list_size/Consts.SampleRate;
                            int second=sec%3600;
                            int hour=(sec-second)/3600;
                            int minuter=(sec-3600*hour)/60;
                            int second1=sec-3600*hour-minuter*60;
                            String showtime=(hour>9?"":"0")+hour+":"+(minuter>9?"":"0")+minuter+":"+(second1>9?"":"0")+second1;

                            Message msg = new Message();
                            msg.what = 0x506;//刷新计时显示
                            msg.obj = showtime;
                            CalHander.sendMessage(msg);
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).start();
            }
            if (msg.what == 0x909) {
                // Writes ResponseTemptQE to the device every 5 seconds for as long as bConnect
                // stays true.
                new Thread(new Runnable() {//5S发一次

                    @Override
                    public void run() {
                        while (bConnect) {
                            Log.d(TAG, "writeCommand____readECG");
                            writeCommand(ECGDevice,characteristic_WRITE,ResponseTemptQE);
                            try {
                                Thread.sleep(5000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).start();
            }
            if (msg.what == 0x506) {
                String showtime=(String) msg.obj;
                tv_showtime.setText(showtime);
            }

            // HRV loop: every 20 seconds it takes about the last 5 minutes of R peaks, turns them
            // into RR intervals in milliseconds, runs the HRV routines, and posts smoothed scores
            // as 0x666.
            if (msg.what == 0x606) {//时频域分析定时器
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        while (bConnect) {
                            Log.d("msg", "606进入");
                            List<Integer> ppgA=ppgRpos;
                            int ppgRLen=ppgA.size();
                            if(ppgRLen>0){
                                int t_End=ppgA.get(ppgRLen-1);
                                // The target is 5 minutes of samples before the latest R peak. The
                                // R peak nearest that point starts the window, so early in a
                                // session the window begins at the first beat.
                                int t_end=t_End-Consts.SampleRate*5*60;
                                List<Integer> dt=new ArrayList<Integer>();
                                for (int i=0;i<ppgRLen;i++) {
                                    dt.add(Math.abs(ppgA.get(i)-t_end));
                                }
                                // The first index with the smallest distance wins, according to
                                // min_List_Index_I, and the window runs from there to the end.
                                int indexS=lo.min_List_Index_I(dt);
                                PPGAlg ppgalg=new PPGAlg();
                                List<Integer> temp=lo.SubList_I(ppgA,indexS);

                                List<Integer> dtRR=lo.List_Diff_Integer(temp);

                                // RR intervals are in samples here. RemoveBadValues filters them
                                // before conversion, so len_RR can be smaller than the number of
                                // differences.
                                List<Integer> RR=ppgalg.RemoveBadValues(dtRR);
                                int len_RR=RR.size();
                                int RR_len[] = new int[len_RR];
                                for (int k = 0; k < RR.size(); k++) {
                                    // Integer conversion to milliseconds. For example, 200 samples
                                    // at 250 per second gives 200*1000/250 = 800 ms.
                                    RR_len[k] = RR.get(k) * 1000 / Consts.SampleRate;
                                }

                                // With 15 or fewer clean intervals, nothing is computed or
                                // appended on this pass, and the loop just sleeps.
                                if (len_RR > 15) {
                                    double[] FreqDomainIndexs = new double[7];
                                    double[] FreqDetail1 = new double[513];
                                    double[] FreqDetail2 = new double[513];
                                    double[] TimeIndex = new double[7+1];
                                    double[] MentalPressureIndexs = new double[4];
                                    Log.d("msg", "RR_len>15");
                                    // The time-domain results fill TimeIndex, and the frequency
                                    // results fill FreqDomainIndexs and the two 513-point detail
                                    // arrays. Both feed the pressure routine, whose slots 0, 1 and
                                    // 2 are read below as body pressure, mental pressure and
                                    // fatigue.
                                    com.xy.xyoxsharedlib.NativieUtils.HRVTimeIndexComp(RR_len, len_RR,TimeIndex);
                                    com.xy.xyoxsharedlib.NativieUtils.HRVFreqIndexComp(RR_len, len_RR, FreqDomainIndexs, FreqDetail1, FreqDetail2);//计算频域分析结果
                                    com.xy.xyoxsharedlib.NativieUtils.HRVPressureIndexComp(TimeIndex, FreqDomainIndexs, MentalPressureIndexs);//计算 体压、精压、疲劳结果
                                    MentalPressureIndex mi=new MentalPressureIndex();

                                    long tempcurrrent = System.currentTimeMillis();
                                    // Each pass adds exactly one entry to List_Time_L and one to
                                    // each of the three index lists. ExitMySystem reads all four
                                    // up to List_MentalPressure's size, the list filled last.
                                    List_Time_L.add(tempcurrrent);
                                    Log.d("msg", "计算精神压力完毕");

                                    // Each score may change by at most 10 from its last stored
                                    // value. For example, last 40 and new 65 stores 50, last 40
                                    // and new 25 stores 30, and the first value is stored as
                                    // computed. The displayed int is truncated from the stored
                                    // value.
                                    if(List_BodyPressure.size()>0){
                                        if(MentalPressureIndexs[0]-List_BodyPressure.get(List_BodyPressure.size()-1)>10){
                                            List_BodyPressure.add(List_BodyPressure.get(List_BodyPressure.size()-1)+10);
                                            mi.BodyPressure=(int)List_BodyPressure.get(List_BodyPressure.size()-1).doubleValue();
                                        }else if(MentalPressureIndexs[0]-List_BodyPressure.get(List_BodyPressure.size()-1)<-10){
                                            List_BodyPressure.add(List_BodyPressure.get(List_BodyPressure.size()-1)-10);
                                            mi.BodyPressure=(int)List_BodyPressure.get(List_BodyPressure.size()-1).doubleValue();
                                        }
                                        else{
                                            List_BodyPressure.add(MentalPressureIndexs[0]);
                                            mi.BodyPressure=(int)(MentalPressureIndexs[0]);
                                        }
                                    }else {
                                        List_BodyPressure.add(MentalPressureIndexs[0]);
                                        mi.BodyPressure=(int)(MentalPressureIndexs[0]);
                                    }
                                    if(List_Fatigure.size()>0){
                                        if(MentalPressureIndexs[2]-List_Fatigure.get(List_Fatigure.size()-1)>10){
                                            List_Fatigure.add(List_Fatigure.get(List_Fatigure.size()-1)+10);
                                            mi.Fatigure=(int)List_Fatigure.get(List_Fatigure.size()-1).doubleValue();
                                        }else if(MentalPressureIndexs[2]-List_Fatigure.get(List_Fatigure.size()-1)<-10){
                                            List_Fatigure.add(List_Fatigure.get(List_Fatigure.size()-1)-10);
                                            mi.Fatigure=(int)List_Fatigure.get(List_Fatigure.size()-1).doubleValue();
                                        }else{
                                            List_Fatigure.add(MentalPressureIndexs[2]);
                                            mi.Fatigure=(int)(MentalPressureIndexs[2]);
                                        }

                                    }else {
                                        List_Fatigure.add(MentalPressureIndexs[2]);
                                        mi.Fatigure=(int)(MentalPressureIndexs[2]);
                                    }

                                    if(List_MentalPressure.size()>0){
                                        if(MentalPressureIndexs[1]-List_MentalPressure.get(List_MentalPressure.size()-1)>10){
                                            List_MentalPressure.add(List_MentalPressure.get(List_MentalPressure.size()-1)+10);
                                            mi.MentalPressure=(int)List_MentalPressure.get(List_MentalPressure.size()-1).doubleValue();
                                        }else if(MentalPressureIndexs[1]-List_MentalPressure.get(List_MentalPressure.size()-1)<-10){
                                            List_MentalPressure.add(List_MentalPressure.get(List_MentalPressure.size()-1)-10);
                                            mi.MentalPressure=(int)List_MentalPressure.get(List_MentalPressure.size()-1).doubleValue();
                                        }
                                        else{
                                            List_MentalPressure.add(MentalPressureIndexs[1]);
                                            mi.MentalPressure=(int)(MentalPressureIndexs[1]);
                                        }
                                    }else {
                                        List_MentalPressure.add(MentalPressureIndexs[1]);
                                        mi.MentalPressure=(int)(MentalPressureIndexs[1]);
                                    }

                                    // The clamped scores go to the UI thread, where the 0x666
                                    // branch updates the labels and bars.
                                    Message msg = new Message();
                                    msg.obj=mi;
                                    msg.what = 0x666;
                                    CalHander.sendMessage(msg);
                                }
                                try {
                                    Thread.sleep(20000);//20秒计算一次
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }).start();
            }
            if (msg.what == 0x111) {
                int arg=msg.arg1;

                int tempr[]=(int[]) msg.obj;
                int normal=tempr[1];
                int unknown=tempr[2];
                int pvc=tempr[3];
                String info="\n正常心跳："+normal +"个；未知心跳："+unknown+"个；室性早搏："+pvc+"个。";
                // Only rates from 30 to 200 are stored and timestamped. Anything else shows "--"
                // and a signal-quality warning, and is not recorded.
                if (arg >= 30&&arg<=200) {//判断是有效心率的范围
                    HR_arr.add(arg);
                    Log.d("HR大小",HR_arr.size()+"=======");
                    double LowHeart = 60;//心率下限
                    double HighHeart = 120;//心率上限
                    long tempcurrrent = System.currentTimeMillis();
                    List_Time_S.add(tempcurrrent);
                    tv_temp_HR.setText(String.valueOf(arg));
                    pb_temp_HR.setProgress(arg);
                    // Below 60 or above 120 turns the reminder red with a slow or fast warning.
                    // Rates from 60 to 120 restore the blue normal reminder. All three messages
                    // append the current beat counts.
                    if (arg < LowHeart) {
                        tv_Reminder.setText("心动过缓");
                        String detail="您的心率过低。建议您定期进行测量，如果持续过低，请您就医检查。"+info;
                        tv_Reminder_detail.setText(detail);
                        l_notify.setBackground(getResources().getDrawable(R.drawable.reminder_red));
                    } else if (arg > HighHeart) {
                        l_notify.setBackground(getResources().getDrawable(R.drawable.reminder_red));
                        tv_Reminder.setText("心动过速");
                        String detail="您的心率过高。建议您定期进行测量，如果持续过高，请您就医检查。"+info;
                        tv_Reminder_detail.setText(detail);
                    }
                    else{
                        l_notify.setBackground(getResources().getDrawable(R.drawable.reminder_blue));
                        tv_Reminder.setText("心率正常");
                        String detail="您的心率正常，一切静好，请您继续保持。"+info;
                        tv_Reminder_detail.setText(detail);
                    }

                }
                else//无效心率
                {
                    // The reminder background is left as it was, and only the texts and the
                    // instantaneous bar change.
                    tv_temp_HR.setText("--");
                    pb_temp_HR.setProgress(0);

                    tv_Reminder.setText("信号质量不正常");
                    tv_Reminder_detail.setText("可能由于身体剧烈运动或者电极贴有脱离。");
                }

            }
            // Shows the three scores as text and bars. Each score is labelled low below 30, high
            // above 70, and normal from 30 to 70 inclusive.
            if(msg.what==0x666){//更新体压、精压、疲劳
                MentalPressureIndex res=(MentalPressureIndex) msg.obj;
                int bodyPressure=res.BodyPressure;
                int mental=res.MentalPressure;
                int fatigure=res.Fatigure;
                tv_BodyPressure.setText("身体压力(" + bodyPressure +")");
                tv_MentalPressure.setText("精神压力(" + mental + ")");
                tv_Fatigure.setText("疲劳指数(" + fatigure + ")");

                if(bodyPressure<30){
                    tv_BodyPressure_res.setText("压力小");
                }else if(bodyPressure>70){
                    tv_BodyPressure_res.setText("压力大");
                }else {
                    tv_BodyPressure_res.setText("正常");
                }
                if(mental<30){
                    tv_MentalPressure_res.setText("压力小");
                }else if(mental>70){
                    tv_MentalPressure_res.setText("压力大");
                }else {
                    tv_MentalPressure_res.setText("正常");
                }
                if(fatigure<30){
                    tv_Fatigure_res.setText("疲劳度小");
                }else if(fatigure>70){
                    tv_Fatigure_res.setText("疲劳度大");
                }else {
                    tv_Fatigure_res.setText("正常");
                }


                pb_BodyPressure.setProgress(bodyPressure);
                pb_MentalPressure.setProgress(mental);
                pb_Fatigure.setProgress(fatigure);

                int HR_arr_len=HR_arr.size();//大于10个就计算
                double temphr;
                // The average rate is shown only after more than 10 accepted rates, over a window
                // of up to the last 30. With 40 entries, indices 10 to 39 (30 values) are averaged.
                if(HR_arr_len>10){
                    int HR_arr_min=Math.min(HR_arr_len,30);
                    int subindex=HR_arr_len-HR_arr_min;
                    List<Integer> temp=HR_arr.subList(subindex,HR_arr_len);
                    temphr=lo.mean(temp);
                    tv_HR.setText((int)temphr+"");
                    pb_HR.setProgress((int)temphr);
                }
            }

            // Runs 5 seconds after the notify subscription succeeds. It marks the session start,
            // opens the sample file, and only then writes the start command, so early samples are
            // already saved.
            if (msg.what == 0x9999) {//开始读取心电并保存到文件
                timeX_Start = System.currentTimeMillis();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
                FileOper fo=new FileOper();
                // The file path is built from the stored user name, a yyyy-MM-dd folder and an
                // HH:mm:ss file name, all based on the start time.
                save_file_Path=fo.getSavePath(SharedPreferencesUtils.getShareData(Consts.UserName),dateFormat.format(timeX_Start),formatter.format(timeX_Start)+".txt");

                try {
                    // Opened in append mode. If opening fails, ECG_bw stays null, and samples are
                    // still processed but not saved.
                    ECG_bw=new BufferedWriter(new OutputStreamWriter(new FileOutputStream(save_file_Path, true)));
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                // The start command is written even if the file could not be opened.
                writeCommand(ECGDevice,characteristic_WRITE,readECG);
            }
        }
    };

    /**
     * Output buffer reused on every detector call: index 0 is the offset back to the R peak, with
     * 0 meaning no beat, and index 1 is the beat type.
     */
    int[] res = new int[3];
    public int ecgNum=0;
    /**
     * Running totals that appear in the reminder text and are sent to the result screen. Counts of
     * beats of type 5 go to PVCNum.
     */
    int NormalBeatNum=0;
    int UnknowBeatNum=0;
    int PVCNum=0;
    String HeartDiseaseRes;
}
