/*
 * Collects a fixed number of question/answer pairs one round at a time, pushing each valid pair to
 * a database node as soon as it is saved. onCreate reads the round total from the int extra named
 * by numberExtra. The save button checks the trimmed fields and pushes a Pair, then either moves
 * to the next round or calls done() and finishes. Subclasses change the extra names through the
 * protected constructor, the target node through pairsReference() and the next screen through
 * done().
 */
package com.valmeto.q2a.scs.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.valmeto.q2a.scs.Model.Pair;
import com.valmeto.q2a.scs.R;

/**
 * Asks for as many question/answer pairs as the number picked in the New tab, pushing each one
 * as it is saved. A study set is stored under the user's uid, by the "tag" extra.
 */
public class CreateQuestion extends AppCompatActivity {

    private final String numberExtra;
    private final String tagExtra;
    private int count = 1;
    private int number;

    public CreateQuestion() {
        this("NumPicker2Val", "tag");
    }

    protected CreateQuestion(String numberExtra, String tagExtra) {
        this.numberExtra = numberExtra;
        this.tagExtra = tagExtra;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_question);
        // Without the extra, a single round is asked.
        number = getIntent().getIntExtra(numberExtra, 1);
        final DatabaseReference pairs = pairsReference();
        final TextView round = (TextView) findViewById(R.id.round);
        final EditText questionText = (EditText) findViewById(R.id.questionText);
        final EditText answerText = (EditText) findViewById(R.id.answerText);
        // Shows the one-based round and the total, for example count 1 and number 3 as round 1 of
        // 3.
        round.setText(getString(R.string.round_of, count, number));

        findViewById(R.id.saveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String question = questionText.getText().toString().trim();
                String answer = answerText.getText().toString().trim();
                // Whitespace-only fields count as empty, so nothing is pushed and the round does
                // not advance.
                if (question.isEmpty() || answer.isEmpty()) {
                    Toast.makeText(CreateQuestion.this, R.string.enter_question_answer, Toast.LENGTH_SHORT).show();
                    return;
                }
                pairs.push().setValue(new Pair(question, answer));
                // Checked after the push, so the last pair is stored before the screen is left;
                // with number 3, the third save ends it.
                if (count == number) {
                    done();
                    finish();
                } else {
                    count++;
                    round.setText(getString(R.string.round_of, count, number));
                    questionText.setText("");
                    answerText.setText("");
                }
            }
        });
    }

    /**
     * The path is the signed-in user's uid, then the set name from the string extra named by
     * tagExtra.
     */
    protected DatabaseReference pairsReference() {
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        return FirebaseDatabase.getInstance().getReference().child(uid).child(getIntent().getStringExtra(tagExtra));
    }

    /**
     * After the last pair: the new set's list, which reads its name from the saved preference.
     */
    protected void done() {
        startActivity(new Intent(this, ListActivity.class));
    }
}
