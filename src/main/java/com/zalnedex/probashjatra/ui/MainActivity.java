/*
 * Shows the home screen and makes its notification icon open ProbashActivity.
 */
package com.zalnedex.probashjatra.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.zalnedex.probashjatra.R;
import com.zalnedex.probashjatra.probashInfo.ProbashActivity;

public class MainActivity extends AppCompatActivity {
    ImageView notification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //open probas Activity
        notification = findViewById(R.id.notification);
        // MainActivity.this is the Intent context because inside the anonymous listener plain this
        // is the listener; MainActivity is not finished, so it stays beneath the new screen.
        notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, ProbashActivity.class));
            }
        });
    }
}
