/*
 * Shows a live, scrolling list of job notices read from the "job_notice" node of Firebase Realtime
 * Database. onCreate sets up the list and starts one value listener through getNotice. Each change
 * to that node rebuilds the whole list and creates a fresh adapter. The progress bar is hidden
 * after the first result or error, and onDestroy detaches the listener that getNotice stored in a
 * field.
 */
package com.zalnedex.probashjatra.probashInfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.zalnedex.probashjatra.R;

import java.util.ArrayList;

public class ProbashActivity extends AppCompatActivity {
    private RecyclerView NoticeRecycler;
    private DatabaseReference reference;
    /**
     * Holds the handle returned by addValueEventListener so that onDestroy can detach this same
     * listener.
     */
    private ValueEventListener listener;
    private NoticeAdapter adapter;
    private ArrayList<NoticeModel>list;
    private ProgressBar progressBar;
    ImageView imageBack, notification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_probash);

        NoticeRecycler = findViewById(R.id.NoticeRecycler);
        progressBar=findViewById(R.id.progressBar);

        reference= FirebaseDatabase.getInstance().getReference().child("job_notice");
        NoticeRecycler.setLayoutManager(new LinearLayoutManager(this));
        NoticeRecycler.setHasFixedSize(true);
        getNotice();

        //back Page
        imageBack = findViewById(R.id.imageBack);
        imageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        //open probas Activity
        notification = findViewById(R.id.notification);
        notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts a new instance of this same activity on top of the current one.
                Intent i = new Intent(ProbashActivity.this, ProbashActivity.class);
                startActivity(i);
            }
        });
    }

    private void getNotice() {
        listener = reference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {


                // Each change builds a new list, which replaces the previous data instead of being
                // merged into it.
                list=new ArrayList<>();
                for (DataSnapshot ds: snapshot.getChildren()){
                    NoticeModel Notice = ds.getValue(NoticeModel.class);

                    // Inserting at index 0 reverses the snapshot order, so children a, b, c are
                    // shown as c, b, a.
                    list.add(0,Notice);

                }
                adapter = new NoticeAdapter(ProbashActivity.this,list);
                adapter.notifyDataSetChanged();
                // The bar is hidden here and in onCancelled, so it stays visible only until the
                // first result or error arrives.
                progressBar.setVisibility(View.GONE);
                NoticeRecycler.setAdapter(adapter);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(ProbashActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this call the listener would keep firing after the activity is gone.
        reference.removeEventListener(listener);
    }
}
