/*
 * Shows the user's stored profile (age, height, weight, password, sex and beadhouse) for editing
 * and sends the edited profile to the server. onCreate fills the form from SharedPreferencesUtils
 * and posts message 273 to mhandler. That message starts a worker thread that fetches the
 * beadhouse list and posts 274 back, so the spinner is filled on the main thread. The modify
 * button checks the number fields and posts 275. Its thread stores the form in preferences, posts
 * it to Consts.EditUser and hands the reply text back as 276, which is shown as a toast; the
 * screen closes only on "修改成功".
 */
package com.fenmera.hrv.ecgapp;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.Gson;
import com.fenmera.hrv.ecgapp.Bean.Beadhouse;
import com.fenmera.hrv.ecgapp.Bean.GetBeadhouseInfo;
import com.fenmera.hrv.ecgapp.Bean.ModifyUserInfoBean;
import com.fenmera.hrv.ecgapp.Othors.Consts;
import com.fenmera.hrv.ecgapp.Othors.HttpUtils;
import com.fenmera.hrv.ecgapp.Othors.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ModifyUserInfo extends Activity {

    EditText et_Age;
    EditText et_Height;
    EditText et_Weight;
    EditText et_Pwd;
    RadioButton rb_female;
    RadioButton rb_male;

    Button bt_modify;
    Button bt_cancle;

    Spinner spinner;
    /**
     * BeadhouseName and BeadhouseID are parallel lists: index i of both describes the same
     * beadhouse, and a spinner position indexes both.
     */
    List<String> BeadhouseName = new ArrayList<>();
    List<String> BeadhouseID = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    /**
     * Starts as the stored beadhouse ID (set in initialControl) and changes only when the user
     * picks a spinner entry.
     */
    String selectedBeadhouse;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modifyinfo);
        initialControl();
        // Loading goes through the handler so that the network call in the 273 branch runs on its
        // own thread rather than in onCreate.
        Message message = new Message();
        message.what = 273;
        mhandler.sendMessage(message);
    }

    private void initialControl(){
        et_Age = findViewById(R.id.et_Age);
        et_Height = findViewById(R.id.et_Height);
        et_Weight = findViewById(R.id.et_Weight);
        et_Pwd = findViewById(R.id.et_Pwd);
        rb_female = findViewById(R.id.sex_woman);
        rb_male = findViewById(R.id.sex_man);


        spinner = findViewById(R.id.spinner);
        //建立Adapter并且绑定数据源
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, BeadhouseName);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        //绑定 Adapter到控件
        spinner.setSelection(1, true);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The chosen ID is kept until the submit step writes it into preferences, so a
                // cancelled edit leaves the saved beadhouse as it was.
                selectedBeadhouse = BeadhouseID.get(position);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Missing stored numbers fall back to 0, so a new profile shows "0" in each number field.
        et_Age.setText(SharedPreferencesUtils.getIntShareData(Consts.Et_Age_KEY, 0)+"");
        et_Height.setText(SharedPreferencesUtils.getIntShareData(Consts.UserHeight,0)+"");
        et_Weight.setText(SharedPreferencesUtils.getIntShareData(Consts.UserWeight,0)+"");
        et_Pwd.setText(SharedPreferencesUtils.getShareData(Consts.UserPwd));
        selectedBeadhouse = SharedPreferencesUtils.getShareData(Consts.Beadhouse);
        // Sex is coded as 0 for male and anything else for female, the same coding the submit step
        // writes back.
        if(SharedPreferencesUtils.getIntShareData(Consts.UerSex, 0)==0){
            rb_male.setChecked(true);
            rb_female.setChecked(false);
        }else{
            rb_male.setChecked(false);
            rb_female.setChecked(true);
        }
        bt_modify= findViewById(R.id.bt_Modify);
        bt_cancle = findViewById(R.id.bt_Cancel);

        bt_modify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Age, height and weight must each hold a plain integer before the edit is sent.
                try {
                    Integer.parseInt(et_Age.getText().toString());
                    Integer.parseInt(et_Height.getText().toString());
                    Integer.parseInt(et_Weight.getText().toString());
                } catch (NumberFormatException e) {
                    Toast.makeText(ModifyUserInfo.this, "请输入正确的年龄、身高和体重", Toast.LENGTH_SHORT).show();
                    return;
                }
                Message message = new Message();
                message.what = 275;
                mhandler.sendMessage(message);
            }
        });
        bt_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Created as a field while the activity is built on the main thread, so handleMessage runs
     * there. Each branch handles one code: 273 fetch list, 274 fill spinner, 275 submit, 276 show
     * result.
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
                        // The reply is unescaped and then loses one character from each end. For
                        // example, a raw "{\"a\":1}" in quotes becomes "{"a":1}" and then {"a":1}.
                        // A reply of two characters or fewer sends no 274, and the spinner stays
                        // empty.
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
                // The spinner's list is filled here on the main thread. Entries are appended
                // without clearing, so each 273 adds the whole list again.
                List<Beadhouse> beadhouseList = (List<Beadhouse>) msg.obj;
                for(int i=0;i<beadhouseList.size();i++){
                    BeadhouseName.add(beadhouseList.get(i).getBeadhouseName());
                    BeadhouseID.add(beadhouseList.get(i).getID());
                }
                adapter.notifyDataSetChanged();
                // The stored ID is looked up in the freshly filled list so that the spinner shows
                // the beadhouse saved earlier.
                int position = BeadhouseID.indexOf(SharedPreferencesUtils.getShareData(Consts.Beadhouse));
                spinner.setSelection(position, true);
            }
            if(msg.what == 275){
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String url = Consts.EditUser ;
                        ModifyUserInfoBean  modifyUserInfoBean= new ModifyUserInfoBean ();
                        // Each field holds a plain integer: the button checked them before sending 275.
                        modifyUserInfoBean.setAge(Integer.parseInt(et_Age.getText().toString()));
                        // The chosen ID is stored first and then read back, so the request and
                        // preferences carry the same beadhouse.
                        SharedPreferencesUtils.putShareData(Consts.Beadhouse, selectedBeadhouse);
                        modifyUserInfoBean.setBeadhouseId(SharedPreferencesUtils.getShareData(Consts.Beadhouse));
                        modifyUserInfoBean.setHeight(Integer.parseInt(et_Height.getText().toString()));
                        modifyUserInfoBean.setWeight(Integer.parseInt(et_Weight.getText().toString()));
                        modifyUserInfoBean.setPassword(et_Pwd.getText().toString());
                        // Sex is sent and stored as 0 when the male button is checked and as 1
                        // otherwise.
                        if(rb_male.isChecked() == true){
                            modifyUserInfoBean.setSex(0);
                            SharedPreferencesUtils.putIntShareData(Consts.UerSex, 0);
                        }else{
                            modifyUserInfoBean.setSex(1);
                            SharedPreferencesUtils.putIntShareData(Consts.UerSex, 1);
                        }
                        // The form is written to preferences before the request is sent, so these
                        // values stay saved whatever the server replies.
                        SharedPreferencesUtils.putIntShareData(Consts.Et_Age_KEY, Integer.parseInt(et_Age.getText().toString()));
                        SharedPreferencesUtils.putIntShareData(Consts.UserHeight, Integer.parseInt(et_Height.getText().toString()));
                        SharedPreferencesUtils.putIntShareData(Consts.UserWeight, Integer.parseInt(et_Weight.getText().toString()));
                        SharedPreferencesUtils.putShareData(Consts.UserPwd, et_Pwd.getText().toString());

                        // Gson turns the filled bean into the JSON body for Consts.EditUser.
                        String senddata = new Gson().toJson(modifyUserInfoBean);
                        String msg = StringEscapeUtils.unescapeJava(HttpUtils.doJsonPost(url,senddata));
                        // The reply is stripped the same way as the list reply: one character off
                        // each end after unescaping, when it holds more than two.
                        if(msg.length()>2){
                            msg = msg.substring(1,msg.length()-1);
                        }

                        // Msg stays "修改失败" unless the reply parses as a JSON object with a "Msg"
                        // string, and the screen stays open.
                        String Msg = "修改失败";
                        try {
                            JSONObject jsonObject = new JSONObject(msg);
                            Msg = jsonObject.getString("Msg");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        //发送数据到主线程
                        Message message = new Message();
                        message.what = 276;
                        message.obj = Msg;
                        mhandler.sendMessage(message);
                    }
                }).start();
            }
            if(msg.what ==276){
                String returnMsg = (String) msg.obj;
                Toast.makeText(ModifyUserInfo.this, returnMsg,Toast.LENGTH_SHORT).show();
                // Only an exact match with "修改成功" closes the screen. Any other text, including the
                // local "修改失败" default, is shown and the form stays open for another try.
                if(returnMsg.equals("修改成功")){
                    finish();
                }
            }
        }
    };
}
