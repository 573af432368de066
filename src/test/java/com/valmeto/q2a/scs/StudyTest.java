/*
 * Drives the study side end to end with Robolectric: making a study set from the New tab's dialog
 * and the rules that refuse its name, entering pairs in CreateQuestion, listing, editing and
 * deleting them, the typed and spoken quiz with its score, a set changed during a quiz, and the
 * All tab's list of sessions. Most tests build on one of two setups: studyDialog opens
 * MainActivity and submits the study dialog, and capitals seeds two Capitals pairs and opens
 * ListActivity on them. Database events arrive later on the main thread, so tests call idle()
 * after a click whose result comes from the database and before asserting on it.
 */
package com.valmeto.q2a.scs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.NumberPicker;

import com.google.firebase.database.DataSnapshot;
import com.valmeto.q2a.scs.Activities.CreateQuestion;
import com.valmeto.q2a.scs.Activities.Highscores;
import com.valmeto.q2a.scs.Activities.ListActivity;
import com.valmeto.q2a.scs.Activities.MainActivity;
import com.valmeto.q2a.scs.Activities.ScoreBoard;
import com.valmeto.q2a.scs.Activities.Verifier;
import com.valmeto.q2a.scs.Model.Pair;
import com.valmeto.q2a.scs.Model.Tag;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static com.valmeto.q2a.scs.Device.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StudyTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        reset();
    }

    /**
     * Set by studyDialog and by the All-tab test, so assertions can read the intents MainActivity
     * started after the helper returns.
     */
    private MainActivity main;

    /**
     * Each call opens a fresh MainActivity and replaces main, then returns the dialog so a test
     * can type further names into it and press OK again.
     */
    private Dialog studyDialog(String name, int number) {
        main = Robolectric.setupActivity(MainActivity.class);
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(1);
        // Page 1 is the tab titled New, the second of the three tabs MainActivityTest checks.
        click(main.getWindow().getDecorView(), R.id.study_button);
        Dialog dialog = dialog();
        type(dialog.getWindow().getDecorView(), R.id.nameText, name);
        ((NumberPicker) dialog.findViewById(R.id.numberPicker1)).setValue(number);
        click(dialog.getWindow().getDecorView(), R.id.ok_button);
        idle();
        return dialog;
    }

    @Test
    public void aNewStudySetSavesItsTagAndOpensCreateQuestion() {
        studyDialog("Capitals", 2);
        // A study set records itself as one child under UID/Tag, holding its name and the
        // identifier "study".
        List<DataSnapshot> tags = children(UID + "/Tag");
        assertEquals(1, tags.size());
        Tag tag = tags.get(0).getValue(Tag.class);
        assertEquals("Capitals", tag.getTagName());
        assertEquals("study", tag.getIdentifier());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CreateQuestion.class.getName(), next.getComponent().getClassName());
        // The picker value 2 is passed on as NumPicker2Val, which becomes the "1 of 2" round count
        // in CreateQuestion.
        assertEquals(2, next.getIntExtra("NumPicker2Val", 0));
        assertEquals("Capitals", next.getStringExtra("tag"));
        assertEquals("Capitals", app.getSharedPreferences("my_prefs", 0).getString("STR", null));
    }

    @Test
    public void noNetworkAnEmptyNameAndAnExistingNameAreRefused() {
        // A pair already under UID/Capitals is enough for the name Capitals to count as taken,
        // even with no entry under Tag.
        push(UID + "/Capitals", "q", "a");
        studyDialog("Capitals", 2);
        assertEquals(app.getString(R.string.already_exists), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // A name of spaces only counts as empty and gets the enter_name toast.
        Dialog dialog = studyDialog("  ", 2);
        assertEquals(app.getString(R.string.enter_name), ShadowToast.getTextOfLatestToast());
        // The same dialog is reused: this name is not empty and not taken, but it is refused as
        // invalid.
        type(dialog.getWindow().getDecorView(), R.id.nameText, "St. Louis");
        click(dialog.getWindow().getDecorView(), R.id.ok_button);
        idle();
        assertEquals(app.getString(R.string.invalid_name), ShadowToast.getTextOfLatestToast());

        // With a name that passes every other check, no network gives the no_network toast, no
        // activity is started and nothing is written under Tag.
        network(false);
        type(dialog.getWindow().getDecorView(), R.id.nameText, "Rivers");
        click(dialog.getWindow().getDecorView(), R.id.ok_button);
        idle();
        assertEquals(app.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(read(UID).hasChild("Tag"));
    }

    @Test
    public void thePairsEnteredAreStoredAndListed() {
        studyDialog("Capitals", 2);
        CreateQuestion create = follow(main, CreateQuestion.class);
        View screen = create.getWindow().getDecorView();
        assertEquals("1 of 2", text(screen, R.id.round));
        type(screen, R.id.questionText, "France");
        click(screen, R.id.saveButton);
        // Saving with the answer field empty is refused with a toast and does not advance the
        // round, which is still 1 when the answer is added.
        assertEquals(app.getString(R.string.enter_question_answer), ShadowToast.getTextOfLatestToast());
        type(screen, R.id.answerText, "Paris");
        click(screen, R.id.saveButton);
        assertEquals("2 of 2", text(screen, R.id.round));
        type(screen, R.id.questionText, "Spain");
        type(screen, R.id.answerText, "Madrid");
        click(screen, R.id.saveButton);
        // Saving the last of the two pairs finishes CreateQuestion, which then starts ListActivity
        // on the new set.
        assertTrue(create.isFinishing());

        ListActivity list = follow(create, ListActivity.class);
        // Each row shows the question in its name view and the answer in its date view, joined
        // here with " | ".
        assertEquals(Arrays.asList("France | Paris", "Spain | Madrid"), pairs(list));
        assertEquals(2, children(UID + "/Capitals").size());
    }

    private ListActivity capitals() {
        push(UID + "/Capitals", "France", "Paris");
        push(UID + "/Capitals", "Spain", "Madrid");
        return start(ListActivity.class, new Intent(app, ListActivity.class).putExtra("tag", "Capitals"));
    }

    private static List<String> pairs(ListActivity list) {
        return rows((RecyclerView) list.findViewById(R.id.recyclerView), R.id.name, R.id.date);
    }

    /**
     * getChildAt counts laid-out child views, not adapter items, so a position only matches a pair
     * while every row is laid out.
     */
    private static View row(ListActivity list, int position) {
        pairs(list);
        return ((RecyclerView) list.findViewById(R.id.recyclerView)).getChildAt(position);
    }

    @Test
    public void aPairIsEditedWithBothFieldsAndDeletedOnYes() {
        ListActivity list = capitals();
        click(row(list, 0), R.id.editButton);
        View popup = dialog().getWindow().getDecorView();
        type(popup, R.id.questionEdit, "Italy");
        click(popup, R.id.saveButton);
        idle();
        // Changing only the question leaves the pair as it was: a save needs both fields filled
        // in.
        assertEquals(Arrays.asList("France | Paris", "Spain | Madrid"), pairs(list));

        click(row(list, 0), R.id.editButton);
        popup = dialog().getWindow().getDecorView();
        type(popup, R.id.questionEdit, "Italy");
        type(popup, R.id.answerEdit, "Rome");
        click(popup, R.id.saveButton);
        idle();
        assertEquals(Arrays.asList("Italy | Rome", "Spain | Madrid"), pairs(list));

        click(row(list, 1), R.id.deleteButton);
        click(dialog().getWindow().getDecorView(), R.id.noButton);
        idle();
        // Answering No on the delete prompt keeps both pairs.
        assertEquals(2, pairs(list).size());
        click(row(list, 1), R.id.deleteButton);
        click(dialog().getWindow().getDecorView(), R.id.yesButton);
        // The list drops the row when it announces the removal, not when the database answers.
        assertEquals(1, ((RecyclerView) list.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        idle();
        assertEquals(Arrays.asList("Italy | Rome"), pairs(list));
        // The pair left in the database is the edited one, read back as a Pair with the answer
        // Rome.
        assertEquals("Rome", children(UID + "/Capitals").get(0).getValue(Pair.class).getAnswer());
    }

    @Test
    public void theSpokenQuizGradesTypedAndHeardAnswersThenScores() throws Exception {
        ListActivity list = capitals();
        click(list.getWindow().getDecorView(), R.id.startButton);
        Verifier verifier = follow(list, Verifier.class);
        View qna = firstQuestion(verifier);
        String first = text(qna, R.id.question_in_dialog);
        click(qna, R.id.button_in_dialog);
        // Sending an empty typed answer only shows a toast; the question stays, and answerRight
        // then answers it.
        assertEquals(app.getString(R.string.you_did_not_enter_ans), ShadowToast.getTextOfLatestToast());
        answerRight(qna);

        qna = nextQuestion();
        // The second question differs from the first, so neither pair is asked twice in a row.
        assertFalse(first.equals(text(qna, R.id.question_in_dialog)));
        // A spoken answer that fits neither capital; the clock is moved 400 ms and the main thread
        // settled so the result is graded before the verdicts are read.
        heard("Lisbon");
        elapse(400);
        settle();
        assertEquals(Arrays.asList("Right", "Wrong"), verdicts());

        ScoreBoard board = follow(verifier, ScoreBoard.class);
        // One right answer (the typed one) and one wrong (the heard one) out of two pairs gives "1
        // of 2".
        assertEquals("1 of 2", text(board.getWindow().getDecorView(), R.id.scoreText));
        click(board.getWindow().getDecorView(), R.id.nextButton);
        // Next hands the set's name back as the refresh extra and closes the score screen.
        assertEquals("Capitals", shadowOf(board).getNextStartedActivity().getStringExtra("refresh"));
        assertTrue(board.isFinishing());
        // A late ready signal after the last pair only opens the score again.
        readyForSpeech();
    }

    @Test
    public void aSetChangedDuringTheQuizIsAskedOnce() throws Exception {
        capitals();
        Verifier verifier = start(Verifier.class, new Intent(app, Verifier.class).putExtra("tag", "Capitals"));
        // "Rome" is wrong for both seeded pairs; the Italy pair is added only after the first
        // question is answered.
        answerTyped(firstQuestion(verifier), "Rome");
        push(UID + "/Capitals", "Italy", "Rome");
        // Lets the database tell the running quiz about the new pair before the next question is
        // taken.
        idle();
        answerTyped(nextQuestion(), "Rome");
        answerTyped(nextQuestion(), "Rome");
        String score = text(follow(verifier, ScoreBoard.class).getWindow().getDecorView(), R.id.scoreText);
        // Three questions in all means the added pair is asked once and the two seeded pairs are
        // not asked again; only the total is checked because the order decides which "Rome" answer
        // is right.
        assertTrue(score, score.endsWith(" of 3"));
    }

    @Test
    public void allSessionsNewestFirstOpenAndDelete() {
        // Tag takes the name, the creation time in milliseconds as a string, the kind and the
        // code; Rivers is newer, so newest-first puts it at index 0.
        ref(UID + "/Tag").push().setValue(new Tag("Capitals", "1700000000000", "study", "unusedCode"));
        ref(UID + "/Tag").push().setValue(new Tag("Rivers", "1710000000000", "challenge", "riversCode"));
        push(UID + "/Capitals", "France", "Paris");
        push("riversCode", "Longest", "Nile");
        main = Robolectric.setupActivity(MainActivity.class);
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(2);
        idle();
        RecyclerView all = (RecyclerView) main.findViewById(R.id.recyclerViewIDS);
        // The date column is the creation time formatted with the default date format of the
        // device's locale.
        String date = DateFormat.getDateInstance().format(new Date(1700000000000L));
        assertEquals("Rivers", rows(all, R.id.name).get(0));
        assertEquals("Capitals | " + date, rows(all, R.id.name, R.id.date).get(1));
        ImageView icon = (ImageView) all.getChildAt(1).findViewById(R.id.list_avatar);
        assertEquals(R.drawable.ic_recycler_icons_study, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // A study row opens ListActivity with its name as tag, while a challenge row opens
        // Highscores with the Tag's code as challengeID.
        all.getChildAt(1).performClick();
        Intent study = shadowOf(main).getNextStartedActivity();
        assertEquals(ListActivity.class.getName(), study.getComponent().getClassName());
        assertEquals("Capitals", study.getStringExtra("tag"));
        all.getChildAt(0).performClick();
        Intent challenge = shadowOf(main).getNextStartedActivity();
        assertEquals(Highscores.class.getName(), challenge.getComponent().getClassName());
        assertEquals("riversCode", challenge.getStringExtra("challengeID"));

        click(all.getChildAt(1), R.id.deleteButton);
        click(dialog().getWindow().getDecorView(), R.id.noButton);
        idle();
        // No on the delete prompt keeps both sessions.
        assertEquals(2, rows(all, R.id.name).size());
        click(all.getChildAt(1), R.id.deleteButton);
        click(dialog().getWindow().getDecorView(), R.id.yesButton);
        // The row is dropped from the adapter at once, before idle() lets the database writes
        // arrive.
        assertEquals(1, all.getAdapter().getItemCount());
        idle();
        assertEquals(Arrays.asList("Rivers"), rows(all, R.id.name));
        assertEquals(1, children(UID + "/Tag").size());
        // Deleting a study session removes both its Tag entry and its pairs under the user, while
        // the challenge's top-level node is kept.
        assertFalse(read(UID).hasChild("Capitals"));
        assertTrue(read("").hasChild("riversCode"));
    }
}
