package com.valmeto.q2a.scs.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.valmeto.q2a.scs.R;
import com.valmeto.q2a.scs.UI.RecyclerViewAdapter;
import com.valmeto.q2a.scs.UI.highScoresAdapter;

/**
 * A challenge's code, which its maker gives to the players, its pairs and its scores. Both
 * adapters read the "challengeID" extra themselves.
 */
public class Highscores extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_highscores);
        ((TextView) findViewById(R.id.codeText)).setText(getString(R.string.code_is, getIntent().getStringExtra("challengeID")));

        RecyclerView pairs = (RecyclerView) findViewById(R.id.recyclerView);
        pairs.setLayoutManager(new LinearLayoutManager(this));
        pairs.setAdapter(new RecyclerViewAdapter(this));

        RecyclerView scores = (RecyclerView) findViewById(R.id.scoresView);
        scores.setLayoutManager(new LinearLayoutManager(this));
        scores.setAdapter(new highScoresAdapter(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Taking the adapters off the lists lets them remove their database listeners.
        ((RecyclerView) findViewById(R.id.recyclerView)).setAdapter(null);
        ((RecyclerView) findViewById(R.id.scoresView)).setAdapter(null);
    }
}
