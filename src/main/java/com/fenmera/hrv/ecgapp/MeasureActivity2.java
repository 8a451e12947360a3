/*
 * Drives a BLE device from buttons and list taps. Each action builds a byte frame, shows its hex
 * in tv_order and writes it through writeCommand to the write characteristic. Read subscribes to
 * the notify characteristic and routes each reply by its length: a 128-byte reply fills the date
 * list (DateData for display, allbyteData for the matching 7-byte payloads), and 11-byte replies
 * either show a toast or append a formatted time. Tapping a date sends it back with code cc,
 * tapping a time sends the fixed BB frame, and the b2 button toggles a background thread that
 * repeats ResponseTemptQE. onCreate must resolve the GATT service and both characteristics before
 * any write, because writeCommand dereferences characteristic_WRITE.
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

public class MeasureActivity2 extends Activity implements View.OnClickListener {
    private static final String TAG = "MeasureActivity2";
    ListView filelist,folderlist;
    Button bt_TimeC,bt_A3,bt_B2;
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
     * Looked up once in onCreate from the connected device. characteristic_WRITE is the target of
     * every writeCommand call, including the calls made from the b2 thread.
     */
    BluetoothGatt gatt;
    BluetoothGattService service;
    BluetoothGattCharacteristic characteristic_WRITE;
    BluetoothGattCharacteristic characteristic_READ;
    BleDevice ECGDevice;
    private String[] data;
    volatile boolean b2Loop = false;
    /**
     * Holds the newest sender thread. An older thread that wakes from its sleep after a quick
     * off-and-on toggle sees the mismatch and exits, so only one sender keeps writing.
     */
    volatile Thread b2Thread;
    /**
     * The three lists are edited in place because ArrayAdapters wrap timeData and DateData, so
     * each change needs notifyDataSetChanged. DateData and allbyteData are appended and cleared
     * together, so one list position indexes both.
     */
    List<String> timeData = new ArrayList<String>();
    List<String> DateData = new ArrayList<String>();
    List<byte[]> allbyteData = new ArrayList<byte[]>();
    ArrayAdapter<String> Date_adapter;
    ArrayAdapter<String> Time_adapter;
    /**
     * Fixed 15-byte frame sent unchanged whenever a time entry is tapped; the tapped position is
     * not part of it.
     */
    byte[] BB={(byte)0xac,(byte)0xeb,(byte)0xbb,(byte)0x0f,0x00,0x00,0x00,0x00,0x00,0x00,0x00,(byte)0x0c,(byte)0x47,(byte)0xad,(byte)0xef};
    /**
     * 15-byte frame that the b2 sender thread writes on each pass of its loop.
     */
    byte[] ResponseTemptQE ={ (byte)0xac, (byte)0xeb,(byte)0xB2, (byte)0x0F,
            0x00,0x00,0x00,0x00,0x00,0x00,0x00,(byte)0x66,(byte)0x17, (byte)0xad,(byte)0xef };

    /**
     * Message what == 1 starts a background sender thread. The thread checks b2Loop, and that it
     * is still the newest sender, before each write, so turning it off ends the loop after the
     * current sleep of at most 5000 ms.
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
                                // The sleep comes after the write, so the first frame goes out as
                                // soon as the thread starts. An InterruptedException is only
                                // printed, and the loop test then runs again.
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
        // Only flips the flag; a sender thread that is sleeping keeps its thread alive until it
        // wakes and rechecks.
        b2Loop = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_measure);
        filelist=findViewById(R.id.file_list);
        folderlist =findViewById(R.id.list_AllFiles);
        bt_TimeC=findViewById(R.id.bt_TimeC);
        bt_A3=findViewById(R.id.bt_A3);
        bt_B2=findViewById(R.id.bt_b2);
        tv_showinfo=findViewById(R.id.tv_show);
        tv_order =findViewById(R.id.sendOrder);
        bt_A3.setOnClickListener(this);
        bt_B2.setOnClickListener(this);
        bt_TimeC.setOnClickListener(this);
        // The device must arrive under the "OxDevice" extra. getService and getCharacteristic
        // return null for an absent UUID, so a device without UUID_SERVICE makes the following
        // lookups throw.
        ECGDevice = getIntent().getParcelableExtra("OxDevice");
        gatt =BleManager.getInstance().getBluetoothGatt(ECGDevice);
        service = gatt.getService(UUID_SERVICE);
        characteristic_WRITE = service.getCharacteristic(UUID_WRITE);
        characteristic_READ = service.getCharacteristic(UUID_NOTIFY);
        // Subscribes once for the activity's lifetime; from then on every notification goes to
        // onCharacteristicChanged.
        Read(ECGDevice,characteristic_READ);
        Date_adapter =new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, DateData);
        Time_adapter =new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, timeData);

        // folderlist shows DateData and filelist shows timeData.
        folderlist.setAdapter(Date_adapter);
        filelist.setAdapter(Time_adapter);
        filelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Toast.makeText(MeasureActivity2.this, position+"", Toast.LENGTH_SHORT).show();
                writeCommand(ECGDevice,characteristic_WRITE,BB);
                tv_order.setText(ByteUtils.byteArrayToHexString(BB));
            }
        });
        folderlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each allbyteData entry holds the year high byte, year low byte, month, day and
                // three zero bytes. That 7-byte entry is wrapped with code cc and written, and it
                // lines up with the tapped position because both lists are filled in step.
                byte[] bytes = ByteUtils.getTimeCalibration((byte)0xcc, allbyteData.get(position));
                tv_order.setText(ByteUtils.byteArrayToHexString(bytes));
                writeCommand(ECGDevice,characteristic_WRITE,bytes);
                //发送返回字节、
                Toast.makeText(MeasureActivity2.this, position+"", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.bt_A3:
                // Fixed frame built on each click and written unchanged.
                byte[] bytes3={(byte)0xac,(byte)0xeb,(byte)0xa3,(byte)0x0f,0x00,0x00,0x00,0x00,0x00,0x00,0x00,(byte)0xa6,(byte)0x47,(byte)0xad,(byte)0xef};
                tv_order.setText(ByteUtils.byteArrayToHexString(bytes3));
                writeCommand(ECGDevice,characteristic_WRITE,bytes3);
                break;
            case R.id.bt_TimeC:
                DateData.clear();
                allbyteData.clear();
                Date_adapter.notifyDataSetChanged();
                // Sends the phone's current time with code a1. DateData and allbyteData are
                // emptied first so that dates from a later 128-byte reply replace the shown ones.
                byte[] bytes = ByteUtils.getTimeCalibration((byte)0xa1, ByteUtils.getTimeByte());
                tv_order.setText(ByteUtils.byteArrayToHexString(bytes));
                writeCommand(ECGDevice,characteristic_WRITE,bytes);
                break;
            case R.id.bt_b2:
                // Each switch to on posts a new message and so starts a new thread. Switching off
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
        }

    }
    /**
     * Subscribes by the UUID constants. Every notification is first shown raw as its length plus
     * hex, then parsed by length; lengths other than 128, 11 and 58 are only displayed.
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
                //返回日期
//                ac eb dd 0f 00 00 00 00 00 00 00 04 04 d1 53 93 3b ad ef
//
//                00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00
//                00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00
//                00 00 00 00 be 06 03 1d 00 00 ad ef    年月日时分秒
                if (reply.length==128){
                    // Thirty 4-byte records start at offset 4, so the last one ends at index 123,
                    // inside the 128 bytes. Each record is year high, year low, month, day.
                    for (int i=0;i<30;i++){
                        int  yearH=reply[4+i*4]&0xff;
                        int  yearL=reply[5+i*4]&0xff;
                        int  monthL=reply[6+i*4]&0xff;
                        int  dayL=reply[7+i*4]&0xff;
                        // Example: record bytes 0x01, 0x02, 3, 4 give year 1*256+2 = 258 and the
                        // list entry "258_3_4".
                        int year=((yearH<<8)&0xffff)+yearL;
                        // Records with year 0 are skipped, so empty slots add nothing to either
                        // list and the two lists stay the same length.
                        if (year>0){
                            DateData.add(year+"_"+monthL+"_"+dayL);
                            // Splits the year back into big-endian bytes and pads with three
                            // zeros, giving the 7-byte payload that a date tap later sends with
                            // code cc.
                            allbyteData.add(new byte[]{(byte)((year>>8)&(0xff)),(byte)(year&0xff),(byte)(monthL&0xff),(byte)(dayL&0xff),0,0,0});
                        }
                    }
                    // Called once after the loop. Without the clear done by the TimeC button
                    // first, a second 128-byte reply appends its dates after the old ones.
                    Date_adapter.notifyDataSetChanged();
                }
                //返回时间
                if (reply.length==11){
                    // The third byte selects the reply kind; b1 only triggers a toast.
                    if (reply[2]==(byte)0xb1){
                        Toast.makeText(MeasureActivity2.this,"时间发送成功",Toast.LENGTH_SHORT).show();
                    }
                    // An ab reply carries hour, minute and second in bytes 4 to 6. Nothing in this
                    // class clears timeData, so times from every such reply accumulate.
                    if (reply[2]==(byte)0xab){

                        int  hour=reply[4]&0xff;  //时
                        int  minute=reply[5]&0xff;  //分
                        int  second=reply[6]&0xff;  //秒
                        // Pads single digits with a zero. For example, hour 9, minute 5 and second
                        // 30 give "09_05_30", while a value of 10 stays "10".
                        String time =(hour>9?"":"0")+hour+"_"+(minute>9?"":"0")+minute+"_"+(second>9?"":"0")+second;
                        timeData.add(time);
                        Time_adapter.notifyDataSetChanged();
                    }
                }
                if (reply.length==58){

                    byte head = reply[2];
                }

            }
        });

    }

    /**
     * Takes the service and characteristic UUIDs from mCharacteristic itself, so a null
     * characteristic throws here. Success is only logged and failure is ignored, so callers get no
     * result. This method is also called from the b2 thread, not only the UI thread.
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
