/*
 * Shows a settings list with three fixed entries and a back button. The first two entries open
 * WebViewActivity with a URL from Consts, and the third opens AboutMeActivity.
 */
package com.fenmera.hrv.ecgapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenmera.hrv.ecgapp.Othors.Consts;

public class SettingActivity extends AppCompatActivity implements View.OnClickListener {

    public ImageView backImage;
    public TextView titleTextView;
    public ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        // 初始化控件
        initViews();

    }

    public void initViews()
    {
        backImage = findViewById(R.id.back);
        backImage.setOnClickListener(this);
        titleTextView = findViewById(R.id.title_textview);
        titleTextView.setText("设置");


        listView = findViewById(R.id.setting_listview);
        // The order of the labels must match the url array below, because positions 0 and 1 are
        // used as indexes into it.
        String[] listDatas = new String[]{"用户服务","隐私协议","关于我们"};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,android.R.layout.simple_list_item_1,listDatas);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Position 2 is "关于我们". Other positions pick a URL by index, so a tap on position
                // 1 sends PrivatePolicyURL as the "url" extra.
                if (position == 2)
                {
                    Intent intent = new Intent();
                    intent.setClass(SettingActivity.this,AboutMeActivity.class);
                    startActivity(intent);
                }else {
                    String[] url = new String[]{Consts.UserServiceURL,Consts.PrivatePolicyURL};
                    Intent intent=new Intent();
                    intent.setClass(SettingActivity.this,WebViewActivity.class);
                    intent.putExtra("url",url[position] );
                    startActivity(intent);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back  ) {

            finish();
        }

    }

}
