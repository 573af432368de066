package com.valmeto.q2a.scs.Activities;

import android.content.Intent;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

/**
 * The rounds of CreateQuestion for a challenge: its pairs go under the root node named by the
 * challenge id that Tab_2_new saved, so any player reaches them by that code.
 */
public class CreateQuestionChallenge extends CreateQuestion {

    public CreateQuestionChallenge() {
        super("NumPicker2Val_challenge", null);
    }

    private String challengeID() {
        return getSharedPreferences("my_prefs_challenge", MODE_PRIVATE).getString("STR_challenge", null);
    }

    @Override
    protected DatabaseReference pairsReference() {
        return FirebaseDatabase.getInstance().getReference().child(challengeID());
    }

    @Override
    protected void done() {
        Intent intent = new Intent(this, Highscores.class);
        intent.putExtra("challengeID", challengeID());
        startActivity(intent);
    }
}
