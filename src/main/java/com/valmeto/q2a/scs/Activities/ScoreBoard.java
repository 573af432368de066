/*
 * Shows a quiz result from its correctAns and totalQuestions extras. Its button starts whatever
 * next() builds and closes this screen, so subclasses change the destination by overriding next().
 */
package com.valmeto.q2a.scs.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.valmeto.q2a.scs.R;

/**
 * Shows the result of a quiz as "correct of total". Its button plays the same set again.
 */
public class ScoreBoard extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_board);
        // Missing extras both default to 0, which shows as 0 of 0.
        int correctAns = getIntent().getIntExtra("correctAns", 0);
        int totalQuestions = getIntent().getIntExtra("totalQuestions", 0);
        ((TextView) findViewById(R.id.scoreText)).setText(getString(R.string.round_of, correctAns, totalQuestions));

        findViewById(R.id.nextButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(next());
                // Finishing means Back from the next screen does not return to this result.
                finish();
            }
        });
    }

    protected Intent next() {
        Intent intent = new Intent(this, Verifier.class);
        // The refresh extra is passed on as received, or null if it is absent.
        intent.putExtra("refresh", getIntent().getStringExtra("refresh"));
        return intent;
    }
}
