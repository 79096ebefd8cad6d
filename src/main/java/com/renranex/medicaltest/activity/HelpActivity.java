/*
 * Shows help HTML, passed in the "help" intent extra, inside a WebView under a custom action bar.
 * Its back arrow closes the screen, and the add button is hidden.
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

public class HelpActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView so the open animation applies to this activity's entry.
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_still_anim);
        setContentView(R.layout.help_layout);
        String val = getIntent().getStringExtra("help");
        TextView title_text= (TextView) findViewById(R.id.actionbar_title);
        title_text.setText("Help");
        ImageView home_btn=(ImageView)findViewById(R.id.home_btn);
        home_btn.setImageDrawable( getResources().getDrawable(R.drawable.back_arrow) );
        home_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });
        ImageView add_button= (ImageView)findViewById(R.id.add_button);
        add_button.setVisibility(View.GONE);

        WebView webView = (WebView)findViewById(R.id.webview);
        // When DataValidator.isValid rejects the extra, the WebView stays blank.
        if (DataValidator.isValid(val)) {
            // The Spanned result serves only as a non-null check; the WebView receives the raw
            // string.
            Spanned htmtags = Html.fromHtml(val);
            if (htmtags != null) {
                // JavaScript is turned off before loading, so any scripts in the help HTML do not
                // run.
                webView.getSettings().setJavaScriptEnabled(false);
                // A null base URL means relative links in the help HTML have nothing to resolve
                // against.
                webView.loadDataWithBaseURL(null, val, "text/html", "UTF-8", null);
            }
        }


    }
}
