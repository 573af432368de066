package com.valmeto.q2a.scs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.treebo.internetavailabilitychecker.InternetAvailabilityChecker;
import com.valmeto.q2a.scs.Model.Pair;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the device for the tests: the main looper and its clock, the network, the speech engine
 * and the recognizer. Also starts each test on a fresh in-process database.
 */
public final class Device {
    public static final String UID = "localUser";

    private Device() {
    }

    /**
     * The stand-ins keep their state in static fields, which outlive one test in Robolectric.
     */
    public static void reset() throws Exception {
        for (Class<?> stub : new Class<?>[]{FirebaseDatabase.class, InternetAvailabilityChecker.class}) {
            Field instance = stub.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void elapse(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The speech callbacks hop through a thread of their own before they reach the main thread.
     */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            idle();
        }
    }

    public static DatabaseReference ref(String path) {
        return FirebaseDatabase.getInstance().getReference().child(path);
    }

    public static void push(String path, String question, String answer) {
        ref(path).push().setValue(new Pair(question, answer));
    }

    public static DataSnapshot read(String path) {
        final DataSnapshot[] read = new DataSnapshot[1];
        ref(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                read[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return read[0];
    }

    public static List<DataSnapshot> children(String path) {
        List<DataSnapshot> children = new ArrayList<>();
        for (DataSnapshot child : read(path).getChildren()) {
            children.add(child);
        }
        return children;
    }

    public static <T extends Activity> T start(Class<T> activity, Intent intent) {
        T started = Robolectric.buildActivity(activity, intent).setup().get();
        idle();
        return started;
    }

    /**
     * Starts the activity that the given one asked for last, as the host would.
     */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + next);
        }
        return start(expected, next);
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    public static void click(View root, int id) {
        root.findViewById(id).performClick();
    }

    /**
     * The rows a RecyclerView shows, each row's texts under the given ids.
     */
    public static List<String> rows(RecyclerView list, int... ids) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            for (int id : ids) {
                row.append(row.length() == 0 ? "" : " | ").append(text(list.getChildAt(i), id));
            }
            rows.add(row.toString());
        }
        return rows;
    }

    public static void network(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? DetailedState.CONNECTED : DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    /**
     * A quiz's speech engine: tts speaks the questions, tts2 the verdicts.
     */
    public static TextToSpeech engine(Activity quiz, String name) throws Exception {
        Field engine = quiz.getClass().getDeclaredField(name);
        engine.setAccessible(true);
        return (TextToSpeech) engine.get(quiz);
    }

    public static void engineReady(Activity quiz, String name) throws Exception {
        shadowOf(engine(quiz, name)).getOnInitListener().onInit(TextToSpeech.SUCCESS);
    }

    /**
     * What the verdict engine (the last one made) has said so far.
     */
    public static List<String> verdicts() {
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
    }

    public static void readyForSpeech() {
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnReadyForSpeech(new Bundle());
        idle();
    }

    public static void heard(String words) {
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(words)));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
    }

    /**
     * The engine gets ready, the quiz speaks its first question and the recognizer listens.
     */
    public static View firstQuestion(Activity quiz) throws Exception {
        engineReady(quiz, "tts");
        engineReady(quiz, "tts2");
        elapse(700);
        settle();
        return nextQuestion();
    }

    /**
     * The recognizer listens again after a verdict, and the question dialog shows.
     */
    public static View nextQuestion() {
        readyForSpeech();
        return dialog().getWindow().getDecorView();
    }

    /**
     * Submits a typed answer; the verdict is spoken and the next question follows.
     */
    public static void answerTyped(View qna, String answer) throws InterruptedException {
        type(qna, R.id.answer_in_dialog, answer);
        click(qna, R.id.button_in_dialog);
        elapse(1000);
        settle();
    }

    /**
     * Types the right answer to the question shown, from the Capitals set the tests push.
     */
    public static void answerRight(View qna) throws InterruptedException {
        answerTyped(qna, text(qna, R.id.question_in_dialog).equals("France") ? "Paris" : "Madrid");
    }
}
