/*
 * Robolectric tests of the challenge flow: creating a challenge from the New tab, playing it by
 * code, the checks that stop a quiz before it starts, and the order of the leaderboard. Each test
 * starts on a fresh in-process database through Device.reset and seeds it with Device.push or ref.
 * The tests drive views with click and type, and advance the main looper with idle, elapse and
 * settle so that timed steps and speech callbacks run. Screens are chained with follow, which
 * starts the activity the previous one asked for.
 */
package com.valmeto.q2a.scs;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.NumberPicker;

import com.valmeto.q2a.scs.Activities.CreateQuestionChallenge;
import com.valmeto.q2a.scs.Activities.Highscores;
import com.valmeto.q2a.scs.Activities.MainActivity;
import com.valmeto.q2a.scs.Activities.ScoreBoardChallenge;
import com.valmeto.q2a.scs.Activities.VerifierChallenge;
import com.valmeto.q2a.scs.Model.Scores;
import com.valmeto.q2a.scs.Model.Tag;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static com.valmeto.q2a.scs.Device.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChallengeTest {
    private static final String[] RECORD_AUDIO = {Manifest.permission.RECORD_AUDIO};
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Maps each question to its answer, filled by rivers(), so a test can answer whichever
     * question the dialog shows without depending on the order of asking.
     */
    private final Map<String, String> answers = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        // Clearing the static instances keeps one test's data from reaching the next.
        reset();
    }

    private void rivers() {
        answers.put("Longest", "Nile");
        answers.put("Deepest", "Baikal");
        for (Map.Entry<String, String> pair : answers.entrySet()) {
            push("riversCode", pair.getKey(), pair.getValue());
        }
    }

    /**
     * Checks that the quiz first asks for RECORD_AUDIO, then answers that request with the given
     * result under request code 1.
     */
    private VerifierChallenge play(String code, int permission) {
        VerifierChallenge play = start(VerifierChallenge.class,
                new Intent(app, VerifierChallenge.class).putExtra("challengeID", code));
        assertEquals(RECORD_AUDIO[0], shadowOf(play).getLastRequestedPermission().requestedPermissions[0]);
        play.onRequestPermissionsResult(1, RECORD_AUDIO, new int[]{permission});
        return play;
    }

    private String answerTo(View qna) {
        return answers.get(text(qna, R.id.question_in_dialog));
    }

    @Test
    public void aNewChallengeStoresItsPairsUnderItsCodeAndShowsTheCode() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(1);
        click(main.getWindow().getDecorView(), R.id.challenge_button);
        Dialog dialog = dialog();
        type(dialog.getWindow().getDecorView(), R.id.nameText2, "Rivers");
        ((NumberPicker) dialog.findViewById(R.id.numberPicker2)).setValue(1);
        click(dialog.getWindow().getDecorView(), R.id.ok_button2);
        idle();
        // The generated code is read back from the preference that CreateQuestionChallenge uses,
        // and it must match the code on the Tag stored under the user.
        String code = app.getSharedPreferences("my_prefs_challenge", 0).getString("STR_challenge", null);
        Tag tag = children(UID + "/Tag").get(0).getValue(Tag.class);
        assertEquals("challenge", tag.getIdentifier());
        assertEquals(code, tag.getCode());

        CreateQuestionChallenge create = follow(main, CreateQuestionChallenge.class);
        type(create.getWindow().getDecorView(), R.id.questionText, "Longest");
        type(create.getWindow().getDecorView(), R.id.answerText, "Nile");
        click(create.getWindow().getDecorView(), R.id.saveButton);
        // With one round, the first save pushes the pair, calls done() and finishes, which leaves
        // exactly one child under the code.
        assertTrue(create.isFinishing());
        assertEquals(1, children(code).size());

        Highscores highscores = follow(create, Highscores.class);
        assertEquals("Code: " + code, text(highscores.getWindow().getDecorView(), R.id.codeText));
        // The rows of the pair list hold question and answer under the name and date ids, joined
        // as "Longest | Nile".
        assertEquals(Arrays.asList("Longest | Nile"),
                rows((RecyclerView) highscores.findViewById(R.id.recyclerView), R.id.name, R.id.date));
    }

    @Test
    public void aPlayerPlaysByCodeAndTheScoreIsPushed() throws Exception {
        rivers();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // An empty field only shows a toast; the padded code is then trimmed to riversCode.
        click(main.getWindow().getDecorView(), R.id.playButton);
        assertEquals(app.getString(R.string.enter_code), ShadowToast.getTextOfLatestToast());
        type(main.getWindow().getDecorView(), R.id.challengeCode, " riversCode ");
        click(main.getWindow().getDecorView(), R.id.playButton);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals("riversCode", opened.getStringExtra("challengeID"));

        VerifierChallenge play = play("riversCode", PackageManager.PERMISSION_GRANTED);
        View name = dialog().getWindow().getDecorView();
        // The name dialog rejects an empty name before it accepts Ann.
        click(name, R.id.button_in_dialog);
        assertEquals(app.getString(R.string.you_did_not_enter_ans), ShadowToast.getTextOfLatestToast());
        type(name, R.id.answer_in_dialog, "Ann");
        click(name, R.id.button_in_dialog);
        assertEquals(app.getString(R.string.name_saved), ShadowToast.getTextOfLatestToast());

        elapse(3000);
        View qna = firstQuestion(play);
        // The first answer is typed and the second is heard through the recognizer; both come from
        // the answers map, so the result is 2 of 2.
        answerTyped(qna, answerTo(qna));
        heard(answerTo(nextQuestion()));
        // Lets the verdict for the spoken answer run and its callbacks reach the main thread
        // before the board is followed.
        elapse(400);
        settle();

        ScoreBoardChallenge board = follow(play, ScoreBoardChallenge.class);
        assertEquals("2 of 2", text(board.getWindow().getDecorView(), R.id.scoreText));
        // The score is stored under the code plus "scores", with the count of right answers kept
        // as text.
        Scores score = children("riversCodescores").get(0).getValue(Scores.class);
        assertEquals("Ann", score.getName());
        assertEquals("2", score.getScore());
        click(board.getWindow().getDecorView(), R.id.nextButton);
        assertEquals("riversCode", shadowOf(board).getNextStartedActivity().getStringExtra("challengeID"));
    }

    private VerifierChallenge playAsAnn() {
        rivers();
        // With the name stored beforehand, these tests handle no name dialog, unlike the test
        // above.
        app.getSharedPreferences("name_prefs", 0).edit().putString("name", "Ann").commit();
        VerifierChallenge play = play("riversCode", PackageManager.PERMISSION_GRANTED);
        elapse(3000);
        return play;
    }

    @Test
    public void theFirstQuestionWaitsForTheQuestionEngine() throws Exception {
        VerifierChallenge play = playAsAnn();
        // Only the verdict engine is ready, and 700 ms later nothing has been spoken; the first
        // question is spoken only once tts reports ready.
        engineReady(play, "tts2");
        elapse(700);
        ShadowTextToSpeech questions = shadowOf(engine(play, "tts"));
        assertTrue(questions.getSpokenTextList().isEmpty());
        engineReady(play, "tts");
        assertTrue(answers.containsKey(questions.getLastSpokenText()));
    }

    @Test
    public void aChallengeChangedDuringPlayIsAskedOnce() throws Exception {
        VerifierChallenge play = playAsAnn();
        // A third pair is added after the first answer. A total of 3 after three answers shows the
        // added pair counted once; only the total is checked, not whether the answers are right.
        answerTyped(firstQuestion(play), "Nile");
        push("riversCode", "Highest", "Everest");
        idle();
        answerTyped(nextQuestion(), "Nile");
        answerTyped(nextQuestion(), "Nile");
        String score = text(follow(play, ScoreBoardChallenge.class).getWindow().getDecorView(), R.id.scoreText);
        assertTrue(score, score.endsWith(" of 3"));
    }

    @Test
    public void aDeniedPermissionAnUnknownCodeAndAPlayedCodeStopBeforeTheQuiz() {
        // A denied microphone permission finishes the quiz at once.
        assertTrue(play("riversCode", PackageManager.PERMISSION_DENIED).isFinishing());

        app.getSharedPreferences("name_prefs", 0).edit().putString("name", "Ann").commit();
        VerifierChallenge unknown = play("noSuchCode", PackageManager.PERMISSION_GRANTED);
        elapse(3000);
        // For a code with no pairs, the dialog's button leads back to MainActivity and closes the
        // quiz.
        click(dialog().getWindow().getDecorView(), R.id.button_in_dialog);
        assertEquals(MainActivity.class.getName(), shadowOf(unknown).getNextStartedActivity().getComponent().getClassName());
        assertTrue(unknown.isFinishing());

        rivers();
        // A code already in the TinyDB list "array" counts as played, so the quiz goes to
        // Highscores and pushes no scores node.
        new TinyDB(app).putListString("array", new ArrayList<>(Collections.singletonList("riversCode")));
        VerifierChallenge played = play("riversCode", PackageManager.PERMISSION_GRANTED);
        elapse(3000);
        Intent highscores = shadowOf(played).getNextStartedActivity();
        assertEquals(Highscores.class.getName(), highscores.getComponent().getClassName());
        assertFalse(read("").hasChild("riversCodescores"));
    }

    @Test
    public void theLeaderboardShowsScoresHighestFirstByNumber() {
        // Scores are stored as text, so ordered as strings they would read 9, 3, 12; the expected
        // 12, 9, 3 shows they are compared as numbers.
        for (String score : new String[]{"9", "12", "3"}) {
            ref("riversCodescores").push().setValue(new Scores("Player" + score, score));
        }
        Highscores highscores = start(Highscores.class, new Intent(app, Highscores.class).putExtra("challengeID", "riversCode"));
        RecyclerView scores = (RecyclerView) highscores.findViewById(R.id.scoresView);
        assertEquals(Arrays.asList("Player12 | 12", "Player9 | 9", "Player3 | 3"), rows(scores, R.id.name, R.id.score));

        // Children come back in push-key order, so index 2 is Player3; raising its score to 15
        // moves it to the top while the list is shown.
        ref("riversCodescores/" + children("riversCodescores").get(2).getKey()).setValue(new Scores("Player3", "15"));
        idle();
        assertEquals(Arrays.asList("Player3 | 15", "Player12 | 12", "Player9 | 9"), rows(scores, R.id.name, R.id.score));
    }
}
