/*
 * Binds a device record when the screen opens. onCreate posts message 1 to mhandler, whose worker
 * thread builds a BindDevice with fixed name, number and bind time, serialises it with fastjson
 * and posts it to Consts.BindDevice. The reply is only logged, and the back image closes the
 * screen.
 */
package com.fenmera.hrv.ecgapp;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.fenmera.hrv.ecgapp.Bean.BindDevice;
import com.fenmera.hrv.ecgapp.Othors.Consts;
import com.fenmera.hrv.ecgapp.Othors.HttpUtils;

import org.apache.commons.lang3.StringEscapeUtils;

public class MyDeviceActivity extends Activity {

    ImageView iv_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mydevice);
        // The message is posted before the back button is wired. The request therefore starts on
        // every opening of the screen, and leaving early does not cancel it.
        Message message = new Message();
        message.what = 1;
        mhandler.sendMessage(message);
        iv_back = findViewById(R.id.back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    /**
     * Runs on the main thread; code 1 is its only branch, and it moves the network call onto a new
     * thread.
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 1){
                new Thread(new Runnable() {
                    @Override
                    public void run() {


                        String url = Consts.BindDevice ;
                        BindDevice bindDevice = new BindDevice();
                        bindDevice.setDeviceName("ecg-01");
                        bindDevice.setDeviceNumber("001");
                        bindDevice.setDeviceBindTime("2020-01-01 11:11:11");

                        String senddata = JSONObject.toJSONString(bindDevice);
                        String msg = HttpUtils.doJsonPost(url,senddata);
                        // A reply of more than one character is unescaped and loses one character
                        // from each end before it is logged. An empty reply is not logged.
                        if(msg.length() > 1){
                            String newString = StringEscapeUtils.unescapeJava(msg);
                            newString=newString.substring(1,newString.length()-1);
                            Log.d("access_token",newString+"111111111111");
                        }
                    }
                }).start();
            }
        }
    };

}
