/*
 * Runs a spoken quiz for one shared challenge. After microphone permission and a player name, it
 * reads the challenge's question/answer pairs from the Firebase Realtime Database node named by
 * the challengeID extra, speaks each question with one TextToSpeech engine, takes the answer from
 * SpeechRecognizer or as typed text, and speaks a right/wrong verdict with a second engine.
 * Control runs in a loop: begin speaks question full, the first engine's onDone starts listening,
 * onReadyForSpeech shows the answer dialog, onResults or the dialog button scores the answer and
 * speaks the verdict, and the second engine's onDone advances full and calls begin again. When
 * begin finds no pair left, the score is pushed under the challengeID + "scores" node and
 * ScoreBoardChallenge opens. Started challenge IDs are kept in TinyDB, so a repeat launch goes to
 * Highscores, and losing connectivity mid-quiz offers a restart.
 */
package com.valmeto.q2a.scs.Activities;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.valmeto.q2a.scs.Model.Pair;
import com.valmeto.q2a.scs.Model.Scores;
import com.valmeto.q2a.scs.R;
import com.valmeto.q2a.scs.TinyDB;
import com.treebo.internetavailabilitychecker.InternetAvailabilityChecker;
import com.treebo.internetavailabilitychecker.InternetConnectivityListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.simmetrics.metrics.StringMetrics;

/**
 * Acts as its own RecognitionListener, so the single recognizer made in beforeTheMoveOn reports
 * here, and as the connectivity listener registered in moveOn.
 */
public class VerifierChallenge extends AppCompatActivity implements RecognitionListener, InternetConnectivityListener {

    /**
     * Question/answer pairs of the challenge, refilled by the database listener and shuffled
     * before the first question; full indexes into it.
     */
    private List<Pair> pairList;
    private FirebaseAuth mAuth;

    private FirebaseUser mUser;
    private FirebaseDatabase mDatabase;
    private DatabaseReference mDatabaseReference;
    /**
     * Sibling node named challengeID + "scores", where each finished run pushes one Scores entry.
     */
    private DatabaseReference mDatabaseReference2;
    private ValueEventListener mValueEventListener;
    private EditText answerInDialog;
    /**
     * Count of answers scored as right; sent to the score screens and pushed as the player's
     * score.
     */
    private int correctAns = 0;
    /**
     * Index of the current pair. It advances only when the verdict utterance finishes, so it also
     * counts questions already answered; 0 means none yet, which the connectivity handler uses to
     * ignore drops before the first answer.
     */
    private int full = 0;
    SpeechRecognizer speechRecognizer;
    Dialog questionDialog;
    /**
     * Count of answers scored, right or wrong.
     */
    private int totalQuestions = 0;
    private TextView listTest;
    /**
     * Set by each engine's onInit on success; until then speakOut and speakOut2 park their text in
     * queuedText and queuedText2, which onInit then speaks.
     */
    private boolean initialized;
    private boolean initialized2;
    /**
     * tts speaks questions and its listener starts recognition; tts2 speaks verdicts and its
     * listener moves to the next question. Both use the same utterance id, so keeping two engines
     * is what lets each onDone know which step just ended.
     */
    private TextToSpeech tts;
    private TextToSpeech tts2;
    private String queuedText;
    private String queuedText2;
    private String challengeID;
    private String preChallengeID;
    private String TAG = "TTS";
    private static final int REQUEST_CODE_RECORD_AUDIO = 1;
    /**
     * Static, so it outlives this instance; set only when permission was already held at onCreate.
     */
    private static boolean RECORD_AUDIO_GRANTED;
    private InternetConnectivityListener mlistener;
    InternetAvailabilityChecker mInternetAvailabilityChecker;
    Dialog networkDialog;
    private ProgressBar spinner;
    Scores score;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verifier_challenge);
        // Everything else starts from loadChallenge, which runs only once RECORD_AUDIO is
        // granted, either here or in onRequestPermissionsResult.
        int hasRecordAudioPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        Log.d("verifier", "onCreate: checkSelfPermission = " + hasRecordAudioPermission);
        if (hasRecordAudioPermission == PackageManager.PERMISSION_GRANTED) {
            Log.d("verifier", "onCreate: permission granted");
            RECORD_AUDIO_GRANTED = true;
            loadChallenge();
        } else {
            Log.d("verifier", "onCreate: requesting permission");
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_CODE_RECORD_AUDIO);
        }
    }


    /**
     * Inserts at index 0, ahead of the pairs already held.
     */
    public void add(Pair pair) {
        pairList.add(0, pair);

    }

    /**
     * Releases the database listener, both speech engines and the recognizer; the connectivity
     * listener is removed only inside the database-listener branch.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mValueEventListener != null) {
            mDatabaseReference.removeEventListener(mValueEventListener);
            if (mInternetAvailabilityChecker != null)
                mInternetAvailabilityChecker.removeInternetConnectivityChangeListener(this);
        }
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        if (tts2 != null) {
            tts2.stop();
            tts2.shutdown();
        }
        if (speechRecognizer != null) {

            speechRecognizer.stopListening();
            speechRecognizer.destroy();
        }
    }

    /**
     * Decides what this run becomes. With no pair loaded, a non-cancelable notice leads back to
     * MainActivity; an ID already in the TinyDB "array" list goes to Highscores; otherwise the ID
     * is recorded as played, fresh speech engines are built, and after 700 ms the pairs are
     * shuffled and begin asks the first question.
     */
    public void moveOn() {
        // Initialises the connectivity library before getInstance is used further down; this runs
        // again on each retry.
        InternetAvailabilityChecker.init(this);

        if (pairList.isEmpty()) {
            final Dialog deletedDialog = new Dialog(this);
            deletedDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            deletedDialog.setContentView(R.layout.dialog_challenge_deleted);
            deletedDialog.setCancelable(false);
            final Button button = (Button) deletedDialog.findViewById(R.id.button_in_dialog);
            final TextView textView = (TextView) deletedDialog.findViewById(R.id.info_in_dialog);
            button.setOnClickListener(new View.OnClickListener() {
                private AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.8F);

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(VerifierChallenge.this, MainActivity.class);
                    startActivity(intent);
                    deletedDialog.dismiss();
                    finish();
                }
            });
            deletedDialog.show();
        } else {
            TinyDB tinydb = new TinyDB(VerifierChallenge.this);
            // Once recorded, a challenge cannot be replayed from this screen: later launches with
            // the same ID go straight to its high scores.
            if (tinydb.getListString("array").contains(challengeID)) {
                Intent intent = new Intent(VerifierChallenge.this, Highscores.class);
                intent.putExtra("challengeID", challengeID);

                startActivity(intent);
                finish();
            } else {
                if (tinydb.getListString("array") == null) {
                    ArrayList<String> list = new ArrayList<>();
                    list.add(challengeID);
                    tinydb.putListString("array", list);
                } else {
                    // Appends this ID and writes the whole list back under the same key.
                    ArrayList<String> list = tinydb.getListString("array");
                    list.add(challengeID);

                    tinydb.putListString("array", list);
                }
                questionDialog = new Dialog(this);
                // A retry replaces the speech engines, so the old ones are released.
                if (tts != null) {
                    tts.shutdown();
                    tts2.shutdown();
                    initialized = false;
                    initialized2 = false;
                }

                // Engine creation is asynchronous and onInit may run after speakOut was already
                // called, so onInit sets the language and the 0.8 rate and then speaks any queued
                // text.
                tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
                    @Override
                    public void onInit(int status) {
                        if (status == TextToSpeech.SUCCESS) {
                            initialized = true;
                            tts.setLanguage(Locale.getDefault());
                            tts.setSpeechRate(0.8f);
                            if (queuedText != null) {
                                speakOut(queuedText);
                            }
                        }
                    }
                });
                tts2 = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
                    @Override
                    public void onInit(int status) {
                        if (status == TextToSpeech.SUCCESS) {
                            initialized2 = true;
                            tts2.setLanguage(Locale.getDefault());
                            tts2.setSpeechRate(0.8f);
                            if (queuedText2 != null) {
                                speakOut2(queuedText2);
                            }
                        }
                    }
                });

                // Listeners attach right after construction, before any speak call, so the first
                // utterance's onDone is reported.
                tts.setOnUtteranceProgressListener(mProgressListener);
                tts2.setOnUtteranceProgressListener(mProgressListener2);

                // Registers this activity for connectivity changes; a drop after the first answer
                // leads to the retry dialog in onInternetConnectivityChanged.
                mInternetAvailabilityChecker = InternetAvailabilityChecker.getInstance();
                mInternetAvailabilityChecker.addInternetConnectivityListener(this);

                // The 700 ms wait gives the engines time to initialise; if one is not ready yet,
                // speakOut queues the question instead.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // Each attempt asks the pairs in a new order, with full starting at 0 on
                        // the shuffled list.
                        Collections.shuffle(pairList);
                        begin();
                    }
                }, 700);
            }

        }
    }

    /**
     * Listener for tts, the question engine. When a question finishes, recognition starts; the hop
     * to the UI thread is needed because onDone runs off the main thread while SpeechRecognizer
     * must be driven from the main thread.
     */
    private UtteranceProgressListener mProgressListener = new UtteranceProgressListener() {
        @Override
        public void onStart(String utteranceId) {

        }

        @Override
        public void onDone(String utteranceId) {
            new Thread(){
                @Override
                public void run(){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            speechRecognizer.startListening(speechIntent);
                        }
                    });
                }
            }.start();

        }

        @Override
        public void onError(String utteranceId) {

        }
    };

    /**
     * Listener for tts2, the verdict engine. When a verdict finishes, full advances and begin
     * speaks the next question or ends the quiz, so a new question never starts while the verdict
     * is still playing.
     */
    private UtteranceProgressListener mProgressListener2 = new UtteranceProgressListener() {
        @Override
        public void onStart(String utteranceId) {

        }

        @Override
        public void onDone(String utteranceId) {
            new Thread() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            full++;
                            begin();
                        }
                    });
                }
            }.start();


        }

        @Override
        public void onError(String utteranceId) {

        }
    };

    /**
     * True only when an active network exists and is connected; the retry button asks this
     * directly rather than waiting for a connectivity callback.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Speaks with QUEUE_FLUSH, dropping anything still queued. The utterance id is what makes the
     * engine report onDone to mProgressListener; without it the listening step would never start.
     */
    public void speakOut(String text) {

        if (!initialized) {
            queuedText = text;
            return;
        }
        queuedText = null;
        setTtsListener();
        HashMap<String, String> params = new HashMap<>();
        params.put(TextToSpeech.Engine.KEY_FEATURE_NETWORK_SYNTHESIS, "true");
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "MessageId");
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, params);
    }

    /**
     * Same as speakOut but on the verdict engine, whose onDone advances the quiz.
     */
    public void speakOut2(String text) {

        if (!initialized2) {
            queuedText2 = text;
            return;
        }
        queuedText2 = null;
        setTtsListener();
        HashMap<String, String> params = new HashMap<>();
        params.put(TextToSpeech.Engine.KEY_FEATURE_NETWORK_SYNTHESIS, "true");
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "MessageId");
        tts2.speak(text, TextToSpeech.QUEUE_FLUSH, params);
    }

    /**
     * Built once in beforeTheMoveOn with the free-form model and the device locale, and reused for
     * every startListening call.
     */
    protected Intent speechIntent;

    /**
     * Called when the recognizer is ready after a question was spoken; this is where the answer
     * dialog for pair full appears, so the player sees it while being listened to.
     */
    @Override
    public void onReadyForSpeech(Bundle params) {
        if (networkDialog != null)
            networkDialog.dismiss();
        questionDialog = new Dialog(this);
        questionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        questionDialog.setContentView(R.layout.dialog_qna_verifier_challenge);

        // Exit when no pair is left; it opens ScoreBoard without pushing a score.
        if (full >= pairList.size()) {
            Intent intent = new Intent(VerifierChallenge.this, ScoreBoard.class);
            intent.putExtra("totalQuestions", totalQuestions);
            intent.putExtra("correctAns", correctAns);
            startActivity(intent);
            finish();
            return;
        }
        show(questionDialog);
    }

    @Override
    public void onBeginningOfSpeech() {

    }

    @Override
    public void onRmsChanged(float rmsdB) {

    }

    @Override
    public void onBufferReceived(byte[] buffer) {

    }

    @Override
    public void onEndOfSpeech() {

    }

    @Override
    public void onError(int error) {

    }

    /**
     * Puts the recognizer's top-ranked hypothesis into the answer field, then after 400 ms scores
     * it the same way as the typed path in show.
     */
    @Override
    public void onResults(Bundle bundle) {
        List<String> results = bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        if (results != null) {
            answerInDialog.setText(results.get(0));
        }
        speechRecognizer.stopListening();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (full >= pairList.size()) {

                    Intent intent = new Intent(VerifierChallenge.this, ScoreBoardChallenge.class);
                    intent.putExtra("totalQuestions", totalQuestions);
                    intent.putExtra("correctAns", correctAns);
                    intent.putExtra("challengeID", challengeID);
                    String scores = String.valueOf(correctAns);
                    SharedPreferences sharedPref = getSharedPreferences("name_prefs", Context.MODE_PRIVATE);
                    String nameOfPerson = sharedPref.getString("name", null);
                    score = new Scores(nameOfPerson, scores);
                    mDatabaseReference2.push().setValue(score);
                    startActivity(intent);
                    finish();
                } else {
                    String s = pairList.get(full).getAnswer();
                    String s2 = answerInDialog.getText().toString().trim();
                    // Answers are matched by cosine similarity over word tokens, so word order and
                    // extra words are tolerated. Example: expected "red apple" and heard "apple"
                    // gives 1/(sqrt 2 · 1) ≈ 0.71, counted right; expected "a big red apple" and
                    // heard "apple" gives 1/sqrt 4 = 0.5, counted wrong.
                    if (StringMetrics.cosineSimilarity().compare(s, s2) > 0.55) {
                        String correct = getString(R.string.right);
                        speakOut2(correct);
                        correctAns++;
                        totalQuestions++;
                    } else {
                        String wrong = getString(R.string.wrong);
                        speakOut2(wrong);
                        totalQuestions++;
                    }
                        // The next dialog is built in onReadyForSpeech, after the verdict and the
                        // next question have been spoken.
                        questionDialog.dismiss();

                }
            }
        }, 400);
    }

    @Override
    public void onPartialResults(Bundle partialResults) {

    }

    @Override
    public void onEvent(int eventType, Bundle params) {

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * Binds this dialog's views, points the answerInDialog field at its input so onResults writes
     * there, sizes the window to 80% of screen width (a 1080 px screen gives 864 px), and wires
     * the submit button for typed answers.
     */
    public void show(Dialog dialog) {

        answerInDialog = (EditText) dialog.findViewById(R.id.answer_in_dialog);

        TextView questionInDialog = (TextView) dialog.findViewById(R.id.question_in_dialog);

        final Button button = (Button) dialog.findViewById(R.id.button_in_dialog);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(dialog.getWindow().getAttributes());

        params.width = (int) (metrics.widthPixels * 0.8F);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        questionInDialog.setText(pairList.get(full).getQuestion());
        dialog.setCancelable(false);

        dialog.getWindow().setAttributes(params);


        button.setOnClickListener(new View.OnClickListener() {
            private AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.8F);

            @Override
            public void onClick(final View view) {


                // Cancels the recogniser, which unlike stopListening delivers no late spoken
                // result that could overwrite the typed answer and score the question again.
                speechRecognizer.cancel();

                // Empty input keeps the dialog open with a toast; listening was already cancelled,
                // so the player must type.
                if (answerInDialog.getText().toString().trim().length() < 1) {
                    Toast.makeText(VerifierChallenge.this, R.string.you_did_not_enter_ans, Toast.LENGTH_SHORT).show();
                } else {
                    // Scoring waits 1 s. The dialog is dismissed at once below, but the EditText
                    // reference still holds the typed text.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {


                            view.startAnimation(buttonClick);
                            // Same end-of-quiz exit as begin: pushes the score and opens
                            // ScoreBoardChallenge.
                            if (full >= pairList.size()) {

                                Intent intent = new Intent(VerifierChallenge.this, ScoreBoardChallenge.class);
                                intent.putExtra("totalQuestions", totalQuestions);
                                intent.putExtra("correctAns", correctAns);
                                intent.putExtra("challengeID", challengeID);
                                String scores = String.valueOf(correctAns);
                                SharedPreferences sharedPref = getSharedPreferences("name_prefs", Context.MODE_PRIVATE);
                                String nameOfPerson = sharedPref.getString("name", null);
                                score = new Scores(nameOfPerson, scores);
                                mDatabaseReference2.push().setValue(score);
                                startActivity(intent);
                                finish();
                            } else {
                                String s = pairList.get(full).getAnswer();
                                String s2 = answerInDialog.getText().toString().trim();
                                // Same 0.55 threshold as the spoken path; speaking the verdict
                                // leads, through mProgressListener2, to the next question.
                                if (StringMetrics.cosineSimilarity().compare(s, s2) > 0.55) {
                                    String correct = getString(R.string.right);
                                    speakOut2(correct);
                                    correctAns++;
                                    totalQuestions++;
                                } else {
                                    String wrong = getString(R.string.wrong);
                                    speakOut2(wrong);
                                    totalQuestions++;
                                }
                            }
                        }
                    }, 1000);
                }


                if (answerInDialog.getText().toString().trim().length() >= 1) {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * Acts only on a drop after at least one answer has been fully handled (full != 0). It closes
     * the open dialogs and, 600 ms later unless the activity is finishing, shows a retry dialog.
     */
    @Override
    public void onInternetConnectivityChanged(boolean isConnected) {
        if (!isConnected) {
            if (full != 0) {
                if (questionDialog != null)
                    questionDialog.dismiss();
                if (networkDialog != null)
                    networkDialog.dismiss();
                networkDialog = new Dialog(this);
                networkDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                networkDialog.setContentView(R.layout.dialog_verifier_challenge);
                // Back cancels this dialog, taps outside it do not.
                networkDialog.setCancelable(true);
                networkDialog.setCanceledOnTouchOutside(false);

                final Button tryAgain = (Button) networkDialog.findViewById(R.id.try_again);
                tryAgain.setOnClickListener(new View.OnClickListener() {
                    private AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.8F);

                    @Override
                    public void onClick(View v) {

                        // A press while still offline only shows a toast and leaves the dialog up.
                        if (!isNetworkAvailable()) {
                            Toast.makeText(VerifierChallenge.this, R.string.no_network, Toast.LENGTH_SHORT).show();
                        } else {
                            spinner.setVisibility(View.VISIBLE);
                            networkDialog.dismiss();
                            // Restarts from the first question with fresh tallies. moveOn has
                            // already recorded challengeID in TinyDB as played, so this unfinished
                            // attempt is taken off that list first.
                            full = 0; correctAns = 0; totalQuestions = 0;
                            TinyDB tinydb = new TinyDB(VerifierChallenge.this);
                            ArrayList<String> played = tinydb.getListString("array");
                            played.remove(challengeID);
                            tinydb.putListString("array", played);
                            moveOn();
                        }

                    }
                });
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing())
                            networkDialog.show();
                    }
                }, 600);
            }
        }
    }

    /**
     * Either speaks question full, whose completion starts listening, or, once full reaches the
     * end, pushes Scores(name, correctAns as text) under the scores node and opens
     * ScoreBoardChallenge with the tallies. Example: with 5 pairs, the call with full == 5 ends
     * the quiz with totalQuestions 5.
     */
    private void begin() {
        if (full < pairList.size()) {
            speakOut(pairList.get(full).getQuestion());

        } else {

            Intent intent = new Intent(VerifierChallenge.this, ScoreBoardChallenge.class);
            intent.putExtra("totalQuestions", totalQuestions);
            intent.putExtra("correctAns", correctAns);
            intent.putExtra("challengeID", challengeID);
            // The score is the count of right answers as text, and the name is the one saved by
            // changeName.
            String scores = String.valueOf(correctAns);
            SharedPreferences sharedPref = getSharedPreferences("name_prefs", Context.MODE_PRIVATE);
            String nameOfPerson = sharedPref.getString("name", null);
            score = new Scores(nameOfPerson, scores);
            mDatabaseReference2.push().setValue(score);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Asks for a player name when none is stored. It is saved under "name" in "name_prefs" with
     * commit, so the write completes before the quiz starts, and is later attached to the pushed
     * score.
     */
    private void changeName() {

        final Dialog nameDialog = new Dialog(this);
        nameDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        nameDialog.setContentView(R.layout.dialog_name);

        // This local EditText shadows the answerInDialog field; the field keeps pointing at the
        // question dialog's input.
        final EditText answerInDialog = (EditText) nameDialog.findViewById(R.id.answer_in_dialog);

        final Button button = (Button) nameDialog.findViewById(R.id.button_in_dialog);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(nameDialog.getWindow().getAttributes());

        params.width = (int) (metrics.widthPixels * 0.8F);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        nameDialog.setCancelable(false);

        nameDialog.getWindow().setAttributes(params);


        button.setOnClickListener(new View.OnClickListener() {
            private AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.8F);

            @Override
            public void onClick(final View view) {

                // A blank name is refused and the dialog stays up, since it cannot be cancelled.
                if (answerInDialog.getText().toString().trim().length() < 1) {
                    Toast.makeText(VerifierChallenge.this, R.string.you_did_not_enter_ans, Toast.LENGTH_SHORT).show();
                } else {
                    SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("name_prefs", MODE_PRIVATE).edit();
                    editor.putString("name", answerInDialog.getText().toString());
                    editor.commit();
                    Toast.makeText(VerifierChallenge.this, R.string.name_saved, Toast.LENGTH_SHORT).show();

                    nameDialog.dismiss();
                    beforeTheMoveOn();
                }
            }
        });
        nameDialog.show();
    }

    private void setTtsListener() {

    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult: starts");
        switch (requestCode) {
            case REQUEST_CODE_RECORD_AUDIO: {
                // grantResults can be empty when the request is interrupted, which counts as a
                // denial here; a denial closes every activity in this task, since the quiz cannot
                // run without the microphone.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadChallenge();
                } else {
                    // permission denied
                    finishAffinity();
                }
                return;
            }
        }
    }

    /**
     * Starts loading pairs, prepares the recognizer and its intent, and defers moveOn by 3 s.
     * moveOn treats an empty pairList at that moment as a deleted challenge, so the first snapshot
     * must arrive within that wait.
     */
    public void beforeTheMoveOn() {
        // addValueEventListener delivers the whole node again on every change, and each delivery
        // replaces the children in pairList.
        mValueEventListener = mDatabaseReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                pairList.clear();
                for (DataSnapshot postSnapshot : snapshot.getChildren()) {

                    // Each child is mapped onto Pair; the child keys are not kept.
                    Pair post = postSnapshot.getValue(Pair.class);

                    pairList.add(post);
                    Log.d("onData", String.valueOf(pairList.size()));
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError firebaseError) {
                // A read failure is only printed; if no data came first, pairList stays empty and
                // moveOn shows the deleted notice.
                System.out.println("The read failed: " + firebaseError.getCode());
            }
        });

        // One recognizer serves the whole session and reports to this activity's
        // RecognitionListener methods.
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(VerifierChallenge.this);
        speechRecognizer.setRecognitionListener(VerifierChallenge.this);

        speechIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        speechIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        speechIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());


        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                moveOn();
            }
        }, 3000);
    }

    /**
     * Runs once permission is held. It reads the challengeID extra, points mDatabaseReference at
     * that node and mDatabaseReference2 at challengeID + "scores", and keeps the question node
     * synced, then either asks for a name or goes straight to beforeTheMoveOn.
     */
    public void loadChallenge() {

        spinner = (ProgressBar) findViewById(R.id.progressBar);

        Bundle extras = getIntent().getExtras();
        // The extras must carry challengeID, since both database paths are built from it.
        challengeID = extras.getString("challengeID");
        pairList = new ArrayList<>();

        mAuth = FirebaseAuth.getInstance();
        mUser = mAuth.getCurrentUser();
        mDatabase = FirebaseDatabase.getInstance();
        mDatabaseReference = mDatabase.getReference().child(challengeID);
        mDatabaseReference2 = mDatabase.getReference().child(challengeID + "scores");
        // keepSynced keeps a local copy of the question node current.
        mDatabaseReference.keepSynced(true);
        Log.d("RestoredText is:", "two");

        SharedPreferences sharedPref = getSharedPreferences("name_prefs", Context.MODE_PRIVATE);
        String nameOfPerson = sharedPref.getString("name", null);
        if (nameOfPerson == null) {
            changeName();
        } else {

            beforeTheMoveOn();
        }

    }

}
