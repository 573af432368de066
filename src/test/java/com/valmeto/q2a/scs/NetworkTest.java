/*
 * Tests what happens when the network drops during a quiz: a dialog with a try-again button
 * appears, retrying while still offline keeps it up with a no-network toast, and retrying online
 * closes it and restarts the quiz from its first question, with the score counting only the
 * restarted attempt. setUp resets Device and seeds two Capitals pairs under the user's id, and
 * networkLost is the step both tests share. The quiz helpers (start, follow, click, answerRight,
 * firstQuestion, elapse) come from Device through the static import.
 */
package com.valmeto.q2a.scs;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.valmeto.q2a.scs.Activities.ScoreBoard;
import com.valmeto.q2a.scs.Activities.ScoreBoardChallenge;
import com.valmeto.q2a.scs.Activities.Verifier;
import com.valmeto.q2a.scs.Activities.VerifierChallenge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.valmeto.q2a.scs.Device.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        reset();
        // The study quiz started with the tag Capitals reads its pairs from this node, so it asks
        // two questions, which the "2 of 2" score relies on.
        push(UID + "/Capitals", "France", "Paris");
        push(UID + "/Capitals", "Spain", "Madrid");
    }

    /**
     * Cuts the network, moves the clock 600 ms and returns the dialog that must then be showing,
     * so the dialog is expected to appear within that time.
     */
    private static Dialog networkLost() {
        network(false);
        elapse(600);
        Dialog offline = dialog();
        assertTrue(offline.isShowing());
        assertNotNull(offline.findViewById(R.id.try_again));
        return offline;
    }

    @Test
    public void aStudyQuizOfflineShowsTheDialogAndReloadsWhenTheNetworkIsBack() throws Exception {
        Verifier verifier = start(Verifier.class, new Intent(app, Verifier.class).putExtra("tag", "Capitals"));
        answerRight(firstQuestion(verifier));
        Dialog offline = networkLost();

        click(offline.getWindow().getDecorView(), R.id.try_again);
        assertEquals(app.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        assertTrue(offline.isShowing());

        network(true);
        click(offline.getWindow().getDecorView(), R.id.try_again);
        assertFalse(offline.isShowing());
        // Reloaded from the first question: two more answers before the score, not one.
        answerRight(firstQuestion(verifier));
        // After one answer in the reloaded quiz no score screen has opened yet, which shows the
        // quiz restarted rather than resuming at the second question.
        assertNull(shadowOf(verifier).getNextStartedActivity());
        answerRight(nextQuestion());
        // The score counts the reloaded attempt alone.
        ScoreBoard board = follow(verifier, ScoreBoard.class);
        assertEquals("2 of 2", text(board.getWindow().getDecorView(), R.id.scoreText));
    }

    @Test
    public void aChallengeOfflineShowsItsDialogAndRestartsWhenTheNetworkIsBack() throws Exception {
        // Challenge pairs sit at a top-level node named by the challenge code, not under the
        // user's id; the code reaches the activity as the challengeID extra.
        push("riversCode", "Longest", "Nile");
        push("riversCode", "Deepest", "Baikal");
        app.getSharedPreferences("name_prefs", 0).edit().putString("name", "Ann").commit();
        VerifierChallenge play = start(VerifierChallenge.class,
                new Intent(app, VerifierChallenge.class).putExtra("challengeID", "riversCode"));
        // Calls the permission callback directly with RECORD_AUDIO granted, in place of the user
        // answering a permission prompt.
        play.onRequestPermissionsResult(1, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED});
        elapse(3000);
        answerTyped(firstQuestion(play), "Nile");
        Dialog offline = networkLost();

        network(true);
        click(offline.getWindow().getDecorView(), R.id.try_again);
        // The quiz starts again, not the leaderboard, and only the new attempt is counted.
        answerTyped(firstQuestion(play), "Nile");
        answerTyped(nextQuestion(), "Nile");
        String score = text(follow(play, ScoreBoardChallenge.class).getWindow().getDecorView(), R.id.scoreText);
        // Only the total is checked: "Nile" is right for the Longest pair alone, so the number
        // right depends on the order the two pairs are asked in.
        assertTrue(score, score.endsWith(" of 2"));
    }
}
