/*
 * A result screen for a challenge that relabels the button and sends it to the leaderboard instead
 * of another quiz.
 */
package com.valmeto.q2a.scs.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import com.valmeto.q2a.scs.R;

/**
 * Shows the result of a challenge. Its button opens the challenge's leaderboard.
 */
public class ScoreBoardChallenge extends ScoreBoard {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The parent sets the layout and the listener first, so the button exists before its label
        // changes.
        super.onCreate(savedInstanceState);
        ((Button) findViewById(R.id.nextButton)).setText(R.string.leaderboard);
    }

    @Override
    protected Intent next() {
        Intent intent = new Intent(this, Highscores.class);
        intent.putExtra("challengeID", getIntent().getStringExtra("challengeID"));
        return intent;
    }
}
