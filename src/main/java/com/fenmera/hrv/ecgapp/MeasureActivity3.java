/*
 * Drives the same BLE device with a two-step selection. Tapping a date sends it with code cc,
 * stores it in selData and empties the time list. Each cd reply then adds one time to timeData for
 * display and to allbyteTime as raw bytes. Tapping a time joins the date's first four bytes with
 * that time's three into a 7-byte payload sent with code aa, so a date must be picked before a
 * time. A 12-byte ad reply has its size field logged and is answered at once with BB. The Clear
 * and A3 buttons send fixed frames, and the b2 button toggles a thread repeating ResponseTemptQE;
 * all frames go out through writeCommand.
 */
package com.fenmera.hrv.ecgapp;

import android.app.Activity;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.fenmera.hrv.ecgapp.Othors.ByteUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

public class MeasureActivity3 extends Activity implements View.OnClickListener {
    private static final String TAG = "MeasureActivity2";
    ListView filelist,folderlist;
    Button bt_TimeC,bt_A3,bt_B2,bt_Clear;
    TextView tv_showinfo;
    TextView tv_order;
    private Calendar c = null;
    // 蓝牙4.0服务UUID
    public final static UUID UUID_SERVICE = UUID.fromString("8653000a-43e6-47b7-9cb0-5fc21d4ae340");
    // 蓝牙4.0写入UUID
    public final static UUID UUID_WRITE = UUID.fromString("8653000c-43e6-47b7-9cb0-5fc21d4ae340");
    // 蓝牙4.0通知UUID
    public final static UUID UUID_NOTIFY = UUID.fromString("8653000b-43e6-47b7-9cb0-5fc21d4ae340");

    /**
     * Resolved in onCreate. characteristic_WRITE is used by every write, including writes from the
     * b2 thread.
     */
    BluetoothGatt gatt;
    BluetoothGattService service;
    BluetoothGattCharacteristic characteristic_WRITE;
    BluetoothGattCharacteristic characteristic_READ;
    BleDevice ECGDevice;
    private String[] data;
    volatile boolean b2Loop = false;
    /**
     * Always refers to the newest sender. A thread that no longer matches exits at its next loop
     * test, so a fast off-and-on toggle leaves one writer.
     */
    volatile Thread b2Thread;
    /**
     * timeData and DateData back the adapters, so they are edited in place and then notified.
     * DateData pairs with allbyteData and timeData with allbyteTime by position.
     */
    List<String> timeData = new ArrayList<String>();
    List<String> DateData = new ArrayList<String>();
    List<byte[]> allbyteData = new ArrayList<byte[]>();
    /**
     * Raw hour, minute and second of each cd reply, kept in the same order as timeData.
     */
    List<byte[]> allbyteTime = new ArrayList<byte[]>();
    ArrayAdapter<String> Date_adapter;
    ArrayAdapter<String> Time_adapter;
    /**
     * Fixed 15-byte frame written automatically after each 12-byte ad reply.
     */
    byte[] BB={(byte)0xac,(byte)0xeb,(byte)0xbb,(byte)0x0f,0x00,0x00,0x00,0x00,0x00,0x00,0x00,(byte)0x0c,(byte)0x47,(byte)0xad,(byte)0xef};
    byte[] ResponseTemptQE ={ (byte)0xac, (byte)0xeb,(byte)0xB2, (byte)0x0F,
            0x00,0x00,0x00,0x00,0x00,0x00,0x00,(byte)0x66,(byte)0x17, (byte)0xad,(byte)0xef };

    /**
     * Set only by a date tap, from the 7-byte allbyteData entry. A time tap reads its first four
     * bytes, so tapping a time before any date throws a NullPointerException.
     */
    byte[] selData;
    /**
     * Three raw bytes of the last tapped time, as stored in allbyteTime.
     */
    byte[] selTime;

    /**
     * Message what == 1 starts a thread that writes the b2 frame every 5000 ms until b2Loop turns
     * false or a newer sender starts.
     */
    public final Handler mHander = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 1){
                b2Thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        while (b2Loop && b2Thread == Thread.currentThread()){
                            writeCommand(ECGDevice,characteristic_WRITE,ResponseTemptQE);
                            try {
                                // The write comes before the sleep, so the first frame is sent at
                                // once. An interrupt is only printed and does not end the loop.
                                Thread.sleep(5000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                b2Thread.start();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the flag only; a sleeping sender thread stops after it wakes and rechecks.
        b2Loop = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_measure2);
        filelist=findViewById(R.id.file_list);
        folderlist =findViewById(R.id.list_AllFiles);
        bt_TimeC=findViewById(R.id.bt_TimeC);
        bt_A3=findViewById(R.id.bt_A3);
        bt_B2=findViewById(R.id.bt_b2);
        bt_Clear =findViewById(R.id.bt_Clear);
        tv_showinfo=findViewById(R.id.tv_show);
        tv_order =findViewById(R.id.sendOrder);
        bt_A3.setOnClickListener(this);
        bt_B2.setOnClickListener(this);
        bt_TimeC.setOnClickListener(this);
        bt_Clear.setOnClickListener(this);
        // Needs the "OxDevice" extra and a device exposing UUID_SERVICE. getService and
        // getCharacteristic return null for an absent UUID, and the chained lookups then throw.
        ECGDevice = getIntent().getParcelableExtra("OxDevice");
        gatt =BleManager.getInstance().getBluetoothGatt(ECGDevice);
        service = gatt.getService(UUID_SERVICE);
        characteristic_WRITE = service.getCharacteristic(UUID_WRITE);
        characteristic_READ = service.getCharacteristic(UUID_NOTIFY);
        // One subscription for the activity's lifetime; every reply then reaches
        // onCharacteristicChanged.
        Read(ECGDevice,characteristic_READ);
        Date_adapter =new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, DateData);
        Time_adapter =new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, timeData);

        // folderlist lists dates and filelist lists times for the selected date.
        folderlist.setAdapter(Date_adapter);
        filelist.setAdapter(Time_adapter);
        filelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Toast.makeText(MeasureActivity3.this, "filelist"+position, Toast.LENGTH_SHORT).show();
                // The position indexes allbyteTime, which is filled in step with timeData.
                selTime = allbyteTime.get(position);
                // Example: date entry {1,2,3,4,0,0,0} and time {9,5,30} give {1,2,3,4,9,5,30}. The
                // three trailing zeros of the date entry are replaced by the time.
                byte[] bytes= {selData[0],selData[1],selData[2],selData[3],selTime[0],selTime[1],selTime[2]};
                // The same 7-byte payload shape as the cc request, wrapped with code aa instead.
                byte[] timeCalibration = ByteUtils.getTimeCalibration((byte) 0xaa,bytes);
                writeCommand(ECGDevice,characteristic_WRITE,timeCalibration);
                tv_order.setText(ByteUtils.byteArrayToHexString(timeCalibration));
            }
        });
        folderlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Requests the tapped date with code cc and remembers it in selData. timeData and
                // allbyteTime are emptied so the time list starts over for this date.
                byte[] bytes = ByteUtils.getTimeCalibration((byte)0xcc, allbyteData.get(position));
                tv_order.setText(ByteUtils.byteArrayToHexString(bytes));
                writeCommand(ECGDevice,characteristic_WRITE,bytes);
                //发送返回字节、
                selData = allbyteData.get(position);
                timeData.clear();
                allbyteTime.clear();
                Time_adapter.notifyDataSetChanged();
                Toast.makeText(MeasureActivity3.this, "folderlist"+position, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.bt_A3:
                // Fixed frame rebuilt on each click and written unchanged.
                byte[] bytes3={(byte)0xac,(byte)0xeb,(byte)0xa3,(byte)0x0f,0x00,0x00,0x00,0x00,0x00,0x00,0x00,(byte)0xa6,(byte)0x47,(byte)0xad,(byte)0xef};
                tv_order.setText(ByteUtils.byteArrayToHexString(bytes3));
                writeCommand(ECGDevice,characteristic_WRITE,bytes3);
                break;
            case R.id.bt_TimeC:
                DateData.clear();
                allbyteData.clear();
                Date_adapter.notifyDataSetChanged();
                // Sends the current time with code a1 after emptying DateData and allbyteData, so
                // the date list is rebuilt from a later 128-byte reply.
                byte[] bytes = ByteUtils.getTimeCalibration((byte)0xa1, ByteUtils.getTimeByte());
                tv_order.setText(ByteUtils.byteArrayToHexString(bytes));
                writeCommand(ECGDevice,characteristic_WRITE,bytes);
                break;
            case R.id.bt_b2:
                // Each switch to on posts a message that starts a new sender thread. Switching off
                // only clears the flag and relabels the button.
                b2Loop=!b2Loop;
                if (b2Loop){
                    tv_order.setText(ByteUtils.byteArrayToHexString(ResponseTemptQE));
                    bt_B2.setText("结束循环发送B2");
                    Message msg = new Message();
                    msg.what =1;
                    mHander.sendMessage(msg);
                }else {
                    bt_B2.setText("开始循环发送B2");
                }
                break;
            case R.id.bt_Clear:
                // Fixed frame written unchanged; its reply, if any, is only shown raw unless its
                // length matches a case in Read.
                byte[] clearCMD = {(byte)0xac,(byte)0xeb,(byte)0xac,(byte)0x0f,0x00,0x00,0x00,0x00,0x00,0x00,0x00,(byte)0xe7,(byte)0xb7,(byte)0xad,(byte)0xef};
                tv_order.setText(ByteUtils.byteArrayToHexString(clearCMD));
                writeCommand(ECGDevice,characteristic_WRITE,clearCMD);
                break;
        }

    }
    /**
     * Subscribes by the UUID constants. Each notification is shown and logged as hex, then handled
     * by length: 128 gives dates, 11 gives acknowledgements or times, 12 gives the size reply.
     * Other lengths are only displayed.
     */
    private void Read(BleDevice device, BluetoothGattCharacteristic characteristic) {
        BleManager.getInstance().notify(device, UUID_SERVICE.toString(), UUID_NOTIFY.toString(), new BleNotifyCallback() {
            @Override
            public void onNotifySuccess() {

            }

            @Override
            public void onNotifyFailure(BleException exception) {

            }

            @Override
            public void onCharacteristicChanged(byte[] reply) {
                tv_showinfo.setText("数据长度=="+reply.length+"\n"+ByteUtils.byteArrayToHexString(reply));
                Log.d("returnData", ByteUtils.byteArrayToHexString(reply));

                //返回日期
//                ac eb dd 0f 00 00 00 00 00 00 00 04 04 d1 53 93 3b ad ef
//
//                00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00
//                00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00
//                00 00 00 00 be 06 03 1d 00 00 ad ef    年月日时分秒
                if (reply.length==128){
                    // Thirty 4-byte records from offset 4 end at index 123, inside the 128 bytes.
                    // Each record is year high, year low, month, day.
                    for (int i=0;i<30;i++){
                        int  yearH=reply[4+i*4]&0xff;
                        int  yearL=reply[5+i*4]&0xff;
                        int  monthL=reply[6+i*4]&0xff;
                        int  dayL=reply[7+i*4]&0xff;
                        // Example: record bytes 0x01, 0x02, 3, 4 give year 1*256+2 = 258 and the
                        // entry "258_3_4".
                        int year=((yearH<<8)&0xffff)+yearL;
                        // A year of 0 marks an empty record. Skipping it keeps DateData and
                        // allbyteData the same length.
                        if (year>0){
                            DateData.add(year+"_"+monthL+"_"+dayL);
                            // Stores the date as year high byte, year low byte, month, day and
                            // three zeros. A time tap later replaces those zeros, and a date tap
                            // sends the entry as it is with code cc.
                            allbyteData.add(new byte[]{(byte)((year>>8)&(0xff)),(byte)(year&0xff),(byte)(monthL&0xff),(byte)(dayL&0xff),0,0,0});
                        }
                    }
                    Date_adapter.notifyDataSetChanged();
                }
                //返回时间
                if (reply.length==11){
                    // The third byte selects the reply kind; b1 only triggers a toast.
                    if (reply[2]==(byte)0xb1){
                        Toast.makeText(MeasureActivity3.this,"时间发送成功",Toast.LENGTH_SHORT).show();
                    }
//            ac eb cd 0f 00 00 00 00 00 00 00 15 07 ba ed ef    CD返回时间点，
//                  ac eb aa 0f 00 00 00 00 00 00 00 eb 03 ba ad ef 删除一条数据之后的返回
                    if (reply[2]==(byte)0xcd){
                        Log.d("MeasureActivity2", "CD回复："+ByteUtils.byteArrayToHexString(reply));
                        int  hour=reply[4]&0xff;  //时
                        int  minute=reply[5]&0xff;  //分
                        int  second=reply[6]&0xff;  //秒

                        // Pads single digits with a zero. For example, hour 9, minute 5 and second
                        // 30 give "09_05_30".
                        String time =(hour>9?"":"0")+hour+"_"+(minute>9?"":"0")+minute+"_"+(second>9?"":"0")+second;
                        // Keeps the raw bytes at the same index as the formatted string, so a
                        // filelist position picks the matching bytes.
                        allbyteTime.add(new byte[]{reply[4],reply[5],reply[6]});
                        timeData.add(time);
                        Time_adapter.notifyDataSetChanged();
                    }
                }

//                success response: ac eb ad 0f 00 00 00 00 00 00 00 01 00 00 ad ef
//                input param error: ac eb ad 0f 00 00 00 00 00 00 00 01 01 7d ad ef
//                system busy: ac eb ad 0f 00 00 00 00 00 00 00 01 02;bc ad ef
                if (reply.length==12){
                    // Only a 12-byte reply whose third byte is ad is acted on here.
                    if (reply[2]==(byte)0xad){
                          //数据大小 4bytes
                        byte[] length = new byte[4];
                        // Copies bytes 4 to 7 as the size field; getFileTotal turns them into the
                        // logged byte count.
                        for (int i=0;i<length.length;i++){
                            length[i] = reply[i+4];
                        }
                        Log.d(TAG, "文件大小"+ByteUtils.getFileTotal(length)+"Byte");
                        // BB is written for every such reply, whatever size it reports.
                        writeCommand(ECGDevice,characteristic_WRITE,BB);
                    }
                }
                if (reply.length==58){

                    byte head = reply[2];
                }

            }
        });

    }

    /**
     * Writes to the service and characteristic that own mCharacteristic, so a null characteristic
     * throws here. Success is only logged and failure is ignored. This method is also called from
     * the b2 thread.
     */
    private void writeCommand(BleDevice device, BluetoothGattCharacteristic mCharacteristic, byte[] command) {
        BleManager.getInstance().write(device, mCharacteristic.getService().getUuid().toString(), mCharacteristic.getUuid().toString(), command, new BleWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                Log.d(TAG, "onWriteSuccess");
            }

            @Override
            public void onWriteFailure(BleException exception) {

            }
        });


    }



}
