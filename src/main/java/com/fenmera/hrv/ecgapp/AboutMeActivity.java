/*
 * Shows the about screen: onCreate sets the layout, then initViews looks up the views, sets a
 * fixed title, and fills the app label and version name from the package manager. The activity
 * registers itself as the back image's click listener, and that click finishes the activity.
 */
package com.fenmera.hrv.ecgapp;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * About page: the app's name and version, read from the package manager.
 */
public class AboutMeActivity extends AppCompatActivity implements View.OnClickListener {

    public ImageView backImage;
    public TextView titleTextView;
    public TextView nameTextView;
    public TextView versionTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because findViewById searches this content view
        // and would return null otherwise.
        setContentView(R.layout.activity_about);

        initViews();
    }

    public void initViews()
    {
        backImage = findViewById(R.id.back);
        backImage.setOnClickListener(this);
        titleTextView = findViewById(R.id.title_textview);
        titleTextView.setText("关于我们");

        nameTextView = findViewById(R.id.about_name);
        versionTextView = findViewById(R.id.about_version);
        PackageManager pm = getPackageManager();
        nameTextView.setText(pm.getApplicationLabel(getApplicationInfo()));
        // If the package lookup throws NameNotFoundException, the stack trace is printed and the
        // version view keeps the text the layout gives it.
        try {
            versionTextView.setText("版本：" + pm.getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {

            finish();
        }

    }

}
