/*
 * Shows the terms text passed in the "terms" extra as HTML in a WebView, with a back arrow that
 * closes the screen.
 */
package com.renranex.medicaltest.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renranex.medicaltest.R;
import com.renranex.medicaltest.utils.DataValidator;

public class TermsAndUsage extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_layout);
        TextView title = (TextView)findViewById(R.id.actionbar_title);
        title.setText("Terms and Usage");
        ImageView back = (ImageView)findViewById(R.id.home_btn);
        back.setImageDrawable(getResources().getDrawable(R.drawable.back_arrow));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });
        String val = getIntent().getStringExtra("terms");
        WebView webView = (WebView)findViewById(R.id.webview);
        if(DataValidator.isValid(val)){
            // Html.fromHtml serves only as a non-null check, and the WebView is given the raw
            // string with JavaScript enabled. Nothing loads when the extra is missing or not
            // valid.
            final Spanned htmtags = Html.fromHtml(val);
            if(htmtags != null){
                webView.getSettings().setJavaScriptEnabled(true);
                webView.loadData(val, "text/html", "UTF-8");
            }
        }
    }
}
