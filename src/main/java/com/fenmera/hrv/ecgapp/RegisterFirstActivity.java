/*
 * First registration step: picks age on a RulerView and sex with two radio buttons. The ruler's
 * listener mirrors the value into tv_Age as a whole number. register reads that text, stores age
 * and sex in preferences, opens RegisterSecondActivity and finishes this screen, so going back
 * does not return here.
 */
package com.fenmera.hrv.ecgapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fenmera.hrv.ecgapp.Othors.Consts;
import com.fenmera.hrv.ecgapp.Othors.SharedPreferencesUtils;
import com.fenmera.hrv.ecgapp.myviews.RulerView;

public class RegisterFirstActivity extends Activity implements View.OnClickListener {
    RulerView ruler_age;
    TextView tv_Age;
    RadioButton sexMan;
    RadioButton sexWoman;
    Button bt_regigst;
    ImageView iv_back;
    int i = 30;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_register);
        initialViews();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void initialViews(){
        ruler_age = findViewById(R.id.ruler_age);
        tv_Age = findViewById(R.id.tv_Age);
        sexMan = findViewById(R.id.sex_man);
        sexWoman=findViewById(R.id.sex_woman);
        bt_regigst=findViewById(R.id.register);
        iv_back = findViewById(R.id.back);
        bt_regigst.setOnClickListener(this);
        iv_back.setOnClickListener(this);


        // The float value is cut to an int, so for example 30.7 shows as "30". tv_Age is the only
        // place register reads the age from.
        ruler_age.setOnValueChangeListener( new RulerView.OnValueChangeListener() {
            @Override
            public void onValueChange(float value) {
                tv_Age.setText(""+(int)value);
            }

        });
        ruler_age.setValue(30,10,80,1);
    }

    private void register(){
        // The age is parsed from tv_Age, which holds only the digits written by the ruler
        // listener.
        SharedPreferencesUtils.putIntShareData(Consts.Et_Age_KEY, Integer.parseInt(tv_Age.getText().toString()));
        // Sex is stored as 0 for man and 1 otherwise, the coding ModifyUserInfo reads later.
        if(sexMan.isChecked()==true){
            SharedPreferencesUtils.putIntShareData(Consts.UerSex, 0);
        }
        else{
            SharedPreferencesUtils.putIntShareData(Consts.UerSex, 1);
        }
        Intent intent = new Intent();
        intent.setClass(RegisterFirstActivity.this, RegisterSecondActivity.class);
        startActivity(intent);
        this.finish();
    }

    @Override
    public void onClick(View v) {
        // Back closes the step without storing anything.
        if(v.getId()==R.id.back){
            this.finish();
        }
        if(v.getId()==R.id.register){
            register();
        }
    }
}
