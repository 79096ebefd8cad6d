/*
 * Shows a screen titled "Test Detail" whose body text is the "des" string extra of the launching
 * intent, with the action-bar back arrow closing the screen.
 */
package com.renranex.medicaltest.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renranex.medicaltest.R;

public class TestDetailActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_detail);

        TextView title = (TextView) findViewById(R.id.actionbar_title);
        title.setText("Test Detail");

        ImageView back = (ImageView) findViewById(R.id.home_btn);
        back.setImageResource(R.drawable.back_arrow);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Without a "des" extra this is null, and the description view then shows empty text.
        String des = getIntent().getStringExtra("des");

        TextView description = (TextView) findViewById(R.id.description);
        description.setText(des);

    }
}
