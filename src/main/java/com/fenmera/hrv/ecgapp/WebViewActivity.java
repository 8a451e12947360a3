/*
 * Displays a web page whose address comes in the launching intent, with a back image that closes
 * the screen and a title row filled from the page itself. onCreate inflates the layout and then
 * initViews wires the views, so every field is set before any callback can use it; the title is
 * written only once a page finishes loading.
 */
package com.fenmera.hrv.ecgapp;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the web page given in the String extra "url".
 */
public class WebViewActivity extends AppCompatActivity implements View.OnClickListener {

    public ImageView backImage;
    public TextView titleTextView;
    public WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        initViews();
    }

    public void initViews()
    {
        backImage = findViewById(R.id.back);
        // The activity is its own click listener; onClick tells the back image apart by its view
        // id.
        backImage.setOnClickListener(this);
        titleTextView = findViewById(R.id.title_textview);

        webView = findViewById(R.id.webview);
        // Links stay in this view; the page title goes to the title row once loaded.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                titleTextView.setText(view.getTitle());
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {

            finish();
        }

    }

}
