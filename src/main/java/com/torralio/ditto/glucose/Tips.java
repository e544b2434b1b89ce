/*
 * Shows a web page under a custom action bar, and the back icon closes the screen. When
 * DittoUtil.getRefurl returns a value, that page loads through a client that cancels on every SSL
 * error. Otherwise a fixed fallback page loads without a custom client.
 */
package com.torralio.ditto.glucose;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.torralio.ditto.R;
import com.torralio.ditto.helper.DittoUtil;

public class Tips extends Activity {
    private Button btnCancel;
    private Button btnSave;
    private Typeface tf;

    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tips);
        getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.btnColor)));
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(false);
        LayoutInflater mInflater = LayoutInflater.from(this);
        View mCustomView = mInflater.inflate(R.layout.custom_actionbar, null);
        TextView mTitleTextView = (TextView) mCustomView.findViewById(R.id.textTitle);
        mTitleTextView.setText("Learn More");
        tf = Typeface.createFromAsset(getAssets(), "fonts/MyriadPro-Regular.ttf");
        mTitleTextView.setTextColor(getResources().getColor(R.color.black));
        mTitleTextView.setTypeface(tf);
        btnSave = (Button) mCustomView.findViewById(R.id.btnSave);
        btnSave.setTypeface(tf);
        btnCancel = (Button) mCustomView.findViewById(R.id.btnCancel);
        btnCancel.setTypeface(tf);
        // Blanking both labels leaves only the back icon visible; btnSave has no click handler
        // here.
        btnSave.setText("");
        btnCancel.setText("");
        btnCancel.setBackgroundResource(R.drawable.backicon);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getActionBar().setCustomView(mCustomView);
        getActionBar().setDisplayShowCustomEnabled(true);


        WebView myWebView = (WebView) findViewById(R.id.webview);
        // The page address comes from DittoUtil and is read twice, once for this check and once
        // for loading.
        if (DittoUtil.getRefurl() != null) {
            myWebView.setWebViewClient(new MyWebViewClient());
            myWebView.loadUrl(DittoUtil.getRefurl());
        } else
            myWebView.loadUrl("http://www.marthastewart.com/1126675/7-tips-diabetic-diet?socsrc=soc_tw_2015_9_19_FD_SC_NC_P_GA");
    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling stops the load on any certificate error rather than proceeding, so such a
            // page is not displayed.
            handler.cancel();
        }
    }
}
