/*
 * Second registration step: height and weight from two RulerViews, and a beadhouse from a spinner
 * filled from the server. onCreate posts 273 to mhandler; its worker thread fetches the list and
 * posts 274, which fills the spinner and stores the first beadhouse ID. Picking an entry stores
 * its ID at once. register strips the unit suffixes, stores height and weight, opens
 * RegisterThirdActivity and finishes this screen. tv_pre reopens step one instead. JSONTokener is
 * a separate static helper that drops a leading byte order mark.
 */
package com.fenmera.hrv.ecgapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fenmera.hrv.ecgapp.Bean.Beadhouse;
import com.fenmera.hrv.ecgapp.Bean.GetBeadhouseInfo;
import com.fenmera.hrv.ecgapp.Othors.Consts;
import com.fenmera.hrv.ecgapp.Othors.HttpUtils;
import com.fenmera.hrv.ecgapp.Othors.SharedPreferencesUtils;
import com.fenmera.hrv.ecgapp.myviews.RulerView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

public class RegisterSecondActivity extends Activity implements View.OnClickListener {
    RulerView ruler_height;
    TextView tv_Height;
    RulerView ruler_weight;
    TextView tv_Weight;
    Button bt_regigst;
    ImageView iv_back;
    TextView tv_pre;

    Spinner spinner;
    /**
     * Parallel lists: index i of names and IDs is the same beadhouse, and a spinner position
     * indexes both.
     */
    List<String> BeadhouseName = new ArrayList<>();
    List<String> BeadhouseID = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_register);
        initialViews();
        Message message = new Message();
        message.what = 273;
        mhandler.sendMessage(message);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void initialViews() {
        ruler_height = findViewById(R.id.ruler_height);
        tv_Height = findViewById(R.id.tv_Height);
        ruler_weight = findViewById(R.id.ruler_weight);
        tv_Weight = findViewById(R.id.tv_Weight);
        bt_regigst = findViewById(R.id.register);
        iv_back = findViewById(R.id.back);
        bt_regigst.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        tv_pre = findViewById(R.id.tv_pre);
        tv_pre.setOnClickListener(this);


        spinner = findViewById(R.id.spinner);
        //建立Adapter并且绑定数据源
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, BeadhouseName);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        //绑定 Adapter到控件
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Unlike the profile edit screen, the choice goes into preferences the moment it
                // is made, not when the step is submitted.
                SharedPreferencesUtils.putShareData(Consts.Beadhouse,BeadhouseID.get(position));
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });




        //身高
        ruler_height.setOnValueChangeListener(new RulerView.OnValueChangeListener() {
            @Override
            public void onValueChange(float value) {
                // The "cm" suffix is part of the text that register reads back, so register must
                // remove exactly two characters.
                tv_Height.setText(((int)value) + "cm");
            }
        });
        ruler_height.setValue(160,80,250,1);

        //体重
        ruler_weight.setOnValueChangeListener(new RulerView.OnValueChangeListener() {
            @Override
            public void onValueChange(float value) {
                // Same pattern with the two-character "kg" suffix.
                tv_Weight.setText(((int)value) + "kg");
            }
        });
        ruler_weight.setValue(60,30,250,1);
    }

    private void register() {
        String height = tv_Height.getText().toString();
        String weight = tv_Weight.getText().toString();

        // Drops the two-character unit before parsing. For example, "160cm" becomes "160" and
        // "60kg" becomes "60".
        height = height.substring(0, height.length() - 2);
        weight = weight.substring(0, weight.length() - 2);
        SharedPreferencesUtils.putIntShareData(Consts.UserHeight, Integer.parseInt(height));
        SharedPreferencesUtils.putIntShareData(Consts.UserWeight, Integer.parseInt(weight));

        Intent intent = new Intent();
        intent.setClass(RegisterSecondActivity.this, RegisterThirdActivity.class);
        startActivity(intent);
        this.finish();
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            this.finish();
        }
        if (v.getId() == R.id.register) {
            register();
        }
        // Goes back to step one as a new activity and finishes this one, so step one starts again
        // from its own defaults.
        if (v.getId() == R.id.tv_pre) {
            Intent intent = new Intent();
            intent.setClass(RegisterSecondActivity.this, RegisterFirstActivity.class);
            startActivity(intent);
            this.finish();
        }
    }


    /**
     * Runs on the main thread: 273 moves the list request onto a worker thread, and 274 applies
     * the result to the spinner.
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 273){
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String url = Consts.GetBeadhouseList ;
                        // The list request is posted with an empty body.
                        String msg = HttpUtils.doJsonPost(url,"");
                        Log.d("redd",msg);
                        // The reply is unescaped and one character is cut from each end, so a
                        // quoted JSON string becomes the bare object. A reply of two characters or
                        // fewer sends no 274.
                        String newString = StringEscapeUtils.unescapeJava(msg);
                        if(newString.length()>2){
                            newString = newString.substring(1,newString.length()-1);
                            GetBeadhouseInfo getBeadhouseInfo = new Gson().fromJson(newString,GetBeadhouseInfo.class);
                            List<Beadhouse> beadhouseList = getBeadhouseInfo.getData();
                            Message message = new Message();
                            message.what = 274;
                            message.obj = beadhouseList;
                            mhandler.sendMessage(message);
                        }
                    }
                }).start();
            }
            if(msg.what == 274){
                // The spinner's list is filled here on the main thread.
                List<Beadhouse> beadhouseList = (List<Beadhouse>) msg.obj;
                for(int i=0;i<beadhouseList.size();i++){
                    BeadhouseName.add(beadhouseList.get(i).getBeadhouseName());
                    BeadhouseID.add(beadhouseList.get(i).getID());
                }
                adapter.notifyDataSetChanged();
                // The first beadhouse becomes the stored choice, so registration has one even if
                // the spinner is never touched. An empty list stores none.
                if(!BeadhouseID.isEmpty()){
                    SharedPreferencesUtils.putShareData(Consts.Beadhouse, BeadhouseID.get(0));
                }
            }
        }
    };

    public static String JSONTokener(String in){
        // consume an optional byte order mark (BOM) if it exists
        if (in != null && in.startsWith("\ufeff")) {
            in = in.substring(1);
        }
        return in;
    }
}
