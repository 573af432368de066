package com.valmeto.q2a.scs.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valmeto.q2a.scs.R;
import com.valmeto.q2a.scs.UI.RecyclerViewAdapter;

/**
 * Lists the pairs of a study set, which the adapter picks from this screen's extras, and starts
 * its quiz.
 */
public class ListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new RecyclerViewAdapter(this));

        findViewById(R.id.startButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null tag (no extras) makes Verifier read the saved set name.
                Intent intent = new Intent(ListActivity.this, Verifier.class);
                intent.putExtra("tag", getIntent().getStringExtra("tag"));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Taking the adapter off the list lets it remove its database listener.
        ((RecyclerView) findViewById(R.id.recyclerView)).setAdapter(null);
    }
}
