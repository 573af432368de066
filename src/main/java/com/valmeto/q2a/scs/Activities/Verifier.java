/*
 * Runs a spoken quiz over question and answer pairs read from the signed-in user's Firebase node.
 * Each question is read aloud, answered by speech recognition or typed into a dialog, graded by
 * cosine similarity, and the verdict is read back before the next pair. Two text-to-speech engines
 * drive the loop: when a question ends on tts the recognizer starts, and when a verdict ends on
 * tts2 the index full advances and begin runs. The fields full, correctAns and totalQuestions are
 * the shared quiz state, and once full reaches the list size the tallies and the set key go to
 * ScoreBoard and the activity finishes. Losing connectivity mid-quiz offers a retry that restarts
 * the set through moveOn.
 */
package com.valmeto.q2a.scs.Activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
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
import com.valmeto.q2a.scs.R;
import com.treebo.internetavailabilitychecker.InternetAvailabilityChecker;
import com.treebo.internetavailabilitychecker.InternetConnectivityListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.simmetrics.metrics.StringMetrics;

/**
 * Acts as its own recognition listener, so every recognizer callback lands in this class, and as
 * the connectivity listener that moveOn registers.
 */
public class Verifier extends AppCompatActivity implements RecognitionListener, InternetConnectivityListener {

    SpeechRecognizer speechRecognizer;
    protected Intent speechIntent;
    private TextView listTest;
    private EditText answerInDialog;
    /**
     * Pairs in asking order; moveOn replaces the list, the database listener refills it and the
     * delayed start shuffles it.
     */
    private   List<Pair> pairList;
    /**
     * full is both the index of the pair being asked and the number of verdicts already spoken;
     * correctAns and totalQuestions are the tallies sent to ScoreBoard. Example: after three pairs
     * with two graded right, full is 3, correctAns 2 and totalQuestions 3.
     */
    private int correctAns = 0; private int full = 0; private int totalQuestions = 0;
    private FirebaseAuth mAuth;
    private FirebaseUser mUser;
    private FirebaseDatabase mDatabase;
    private DatabaseReference mDatabaseReference;
    private ValueEventListener mValueEventListener;
    private String uid;
    private ProgressBar spinner;
    Dialog dialog, networkDialog;
    /**
     * Each flag is set by its engine's onInit on success; until then speakOut and speakOut2 park
     * their text in queuedText and queuedText2, keeping only the most recent text.
     */
    private boolean initialized, initialized2;
    private String queuedText,queuedText2;
    /**
     * tts speaks questions and tts2 speaks the right or wrong verdict, so each engine's progress
     * listener knows which step of the loop just ended.
     */
    private TextToSpeech tts,tts2;
    private String TAG = "TTS";
    Bundle extras = null;
    String tag, restoredText, newheader;
    String refresh;
    InternetAvailabilityChecker mInternetAvailabilityChecker;
    /**
     * Attached to tts: when a question has been spoken, listening for the answer begins.
     */
    private UtteranceProgressListener mProgressListener = new UtteranceProgressListener() {
        public void onStart(String utteranceId) {

        }
        public void onDone(String utteranceId) {
            // onDone arrives off the main thread and SpeechRecognizer must be driven from the main
            // thread, so the call is posted with runOnUiThread.
            new Thread() {
                @Override public void run() {
                    runOnUiThread(new Runnable() {
                        @Override public void run() {
                            speechRecognizer.startListening(speechIntent);
                        }
                    });
                }
            }.start();
        }
        public void onError(String utteranceId) {
        }
    };
    /**
     * Attached to tts2: when a verdict has been spoken, full is incremented and begin either asks
     * the next pair or opens the score board.
     */
    private UtteranceProgressListener mProgressListener2 = new UtteranceProgressListener() {
        public void onStart(String utteranceId) {

        }
        public void onDone(String utteranceId) {
            new Thread() {
                @Override public void run() {
                    runOnUiThread(new Runnable() {
                        @Override public void run() {
                            full++;
                            begin();
                        }
                    });
                }
            }.start();
        }
        public void onError(String utteranceId) {
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verifier);
        spinner=(ProgressBar)findViewById(R.id.progressBar);
        // Created once per activity and kept across retries, since moveOn does not replace it.
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
        speechRecognizer.setRecognitionListener(this);
        // Free-form dictation in the device's default locale; the same intent is reused for every
        // question.
        speechIntent  = new Intent (RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        speechIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        speechIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());

        // Loads the set and starts the first question; the network retry calls it again.
        moveOn();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }
    /**
     * Inserts at index 0, ahead of the pairs already held.
     */
    public void add(Pair pair){

        pairList.add(0,pair);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The connectivity listener and the database listener are removed together, and only when
        // a database listener was registered.
        if(mValueEventListener != null) {
            mInternetAvailabilityChecker.removeInternetConnectivityChangeListener(this);
            mDatabaseReference.removeEventListener(mValueEventListener);
        }
        // Both engines must be shut down to release their connection to the speech service.
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        if (tts2 != null) {
            tts2.stop();
            tts2.shutdown();
        }
        if (speechRecognizer!=null) {
            {
                speechRecognizer.stopListening();
                speechRecognizer.destroy();
            }
        }
    }
    /**
     * Builds a fresh session: picks the database child that holds the set, subscribes to it,
     * recreates both speech engines and the connectivity listener, and asks the first question 700
     * ms later.
     */
    public void moveOn(){
        // A retry replaces the speech engines and the listener, so the old ones are released.
        if (tts != null) {
            tts.shutdown();
            tts2.shutdown();
            // Clearing the flags makes speakOut and speakOut2 queue text until the new engines
            // report ready.
            initialized = initialized2 = false;
        }
        if (mValueEventListener != null)
            mDatabaseReference.removeEventListener(mValueEventListener);

        mAuth = FirebaseAuth.getInstance();
        mUser = mAuth.getCurrentUser();
        // uid is only assigned when a user is signed in; every database path below is built under
        // it.
        if(mUser != null)
        uid = mUser.getUid() ;
        InternetAvailabilityChecker.init(this);

        // A new list object, so the listener registered below fills this list and not one from an
        // earlier run.
        pairList = new ArrayList<>();
        extras = getIntent().getExtras();
        // The set key is taken in this order: the refresh extra, then the tag extra, then the STR
        // value saved in my_prefs.
        tag = extras.getString("tag");
        refresh = extras.getString("refresh");

        if(refresh != null) {
            mDatabase = FirebaseDatabase.getInstance();
            mDatabaseReference = mDatabase.getReference().child(uid).child(refresh);
            // keepSynced keeps this node fresh in Firebase's local cache so its data is available
            // without waiting on a new fetch.
            mDatabaseReference.keepSynced(true);
            Log.d("New e is:","one");

        }
        else {

            if (tag == null) {
                // No extra named the set, so the last key saved under STR is used.
                SharedPreferences prefs = getSharedPreferences("my_prefs", MODE_PRIVATE);
                restoredText = prefs.getString("STR", null);

                mDatabase = FirebaseDatabase.getInstance();
                mDatabaseReference = mDatabase.getReference().child(uid).child(restoredText);
                mDatabaseReference.keepSynced(true);
                Log.d("RestoredText is:","two");

            } else {
                newheader = extras.getString("tag");
                mDatabase = FirebaseDatabase.getInstance();
                mDatabaseReference = mDatabase.getReference().child(uid).child(newheader);
                mDatabaseReference.keepSynced(true);
                Log.d("New header is:","one");

            }

        }
        // Each snapshot replaces the list with its children in database order. They are only
        // shuffled in the delayed start below.
        mValueEventListener=mDatabaseReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // This method is called once with the initial value and again
                // whenever data at this location is updated.
                pairList.clear();
                for (DataSnapshot postSnapshot : snapshot.getChildren()) {
                    // Each child is deserialized into a Pair, whose question and answer are read
                    // later by show and the grading code.
                    Pair p = postSnapshot.getValue(Pair.class);
                    pairList.add(p);
                    Log.d("onData",String.valueOf(pairList.size()));


                }


            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // Failed to read value
                System.out.println("The read failed: " + error.getCode());

            }
        });

        // Gives dialog a value before onReadyForSpeech builds the real one, since the connectivity
        // handler dismisses it.
        dialog = new Dialog(this);
        // Engine setup is asynchronous: onInit runs later, and a question handed to speakOut
        // before then is spoken at that point.
        tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    initialized = true;
                    tts.setLanguage(Locale.getDefault());
                    // 0.8 is 80% of the normal speaking rate.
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
        // Routes the completion of each engine's utterances to its own listener above.
        tts.setOnUtteranceProgressListener(mProgressListener);
        tts2.setOnUtteranceProgressListener(mProgressListener2);
        mInternetAvailabilityChecker = InternetAvailabilityChecker.getInstance();
        mInternetAvailabilityChecker.addInternetConnectivityListener(this);

        // The 700 ms delay lets the first database snapshot arrive before the pairs are shuffled
        // and the first is asked. If none has arrived, the list is empty and begin opens the score
        // board with zero tallies.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Collections.shuffle(pairList);
                begin();
            }
        }, 700);
    }
    /**
     * True only when an active network exists and reports itself connected; the retry button uses
     * it.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();

    }

    /**
     * Speaks a question on tts, or stores it in queuedText for onInit to speak if the engine is
     * not ready yet.
     */
    public void speakOut(String q) {
        if (!initialized) {
            queuedText = q;
            return;
        }
        queuedText = null;
        setTtsListener();
        HashMap<String, String> params = new HashMap<>();
        // Asks the engine to use network synthesis where it supports it.
        params.put(TextToSpeech.Engine.KEY_FEATURE_NETWORK_SYNTHESIS, "true");
        // Supplying an utterance ID is what makes the engine report onDone to mProgressListener;
        // without it listening would never start.
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "MessageId");
        // QUEUE_FLUSH drops anything still queued on this engine.
        tts.speak(q, TextToSpeech.QUEUE_FLUSH, params);

    }
    /**
     * Same as speakOut, but on tts2 for the verdict, whose completion advances the quiz.
     */
    public void speakOut2(String q) {
        if (!initialized2) {
            queuedText2= q;
            return;
        }
        queuedText2 = null;
        setTtsListener();
        HashMap<String, String> params = new HashMap<>();
        params.put(TextToSpeech.Engine.KEY_FEATURE_NETWORK_SYNTHESIS, "true");
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "MessageId");
        tts2.speak(q, TextToSpeech.QUEUE_FLUSH, params);

    }
    private void setTtsListener() {

    }

    /**
     * Called when the endpointer is ready for the user to start speaking.
     *
     * @param params parameters set by the recognition service. Reserved for future use.
     */
    @Override
    public void onReadyForSpeech(Bundle params) {
        // The recognizer is listening again, so any network dialog left from an earlier drop is
        // cleared.
        if(networkDialog!=null)
            networkDialog.dismiss();
        // A new dialog for each question, because the previous one was dismissed after grading.
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_qna_verifier_study);
        // full is checked before show reads pairList.get(full), which would be out of range once
        // every pair has been asked.
        if(full>=pairList.size()) {
            Intent myIntent = new Intent(Verifier.this, ScoreBoard.class);
            myIntent.putExtra("totalQuestions",totalQuestions);
            myIntent.putExtra("correctAns",correctAns);
            // Sends the key moveOn used as the refresh extra, which moveOn checks first.
            if(refresh != null)
                myIntent.putExtra("refresh",refresh);
            else {
                if (tag == null) {
                    myIntent.putExtra("refresh", restoredText);
                } else {
                    myIntent.putExtra("refresh", newheader);
                }
            }
            startActivity(myIntent);
            finish();
            return;
        }
        show(dialog);

    }

    /**
     * The user has started to speak.
     */
    @Override
    public void onBeginningOfSpeech() {

    }

    /**
     * The sound level in the audio stream has changed. There is no guarantee that this method will
     * be called.
     *
     * @param rmsdB the new RMS dB value
     */
    @Override
    public void onRmsChanged(float rmsdB) {
    }

    /**
     * More sound has been received. The purpose of this function is to allow giving feedback to the
     * user regarding the captured audio. There is no guarantee that this method will be called.
     *
     * @param buffer a buffer containing a sequence of big-endian 16-bit integers representing a
     *               single channel audio stream. The sample rate is implementation dependent.
     */
    @Override
    public void onBufferReceived(byte[] buffer) {

    }

    /**
     * Called after the user stops speaking.
     */
    @Override
    public void onEndOfSpeech() {

    }

    /**
     * A network or recognition error occurred.
     *
     * @param error code is defined in {@link SpeechRecognizer}
     */
    @Override
    public void onError(int error) {

    }

    /**
     * Called when recognition results are ready.
     *
     * @param results the recognition results. To retrieve the results in {@code
     *                ArrayList<String>} format use {@link Bundle#getStringArrayList(String)} with
     *                {@link SpeechRecognizer#RESULTS_RECOGNITION} as a parameter. A float array of
     *                confidence values might also be given in {@link SpeechRecognizer#CONFIDENCE_SCORES}.
     */
    @Override
    public void onResults(Bundle results) {
        // Entry 0 is the recognizer's top hypothesis.
        ArrayList< String > matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        if (matches != null) {
            // The recognized text goes into the dialog's field, so it stays visible and is graded
            // just like typed text.
            answerInDialog.setText(matches.get(0));
        }
        speechRecognizer.stopListening();
        // The 400 ms delay lets the recognized text show before grading and closing the dialog.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(full>=pairList.size()) {

                    Intent myIntent = new Intent(Verifier.this, ScoreBoard.class);
                    myIntent.putExtra("totalQuestions",totalQuestions);
                    myIntent.putExtra("correctAns",correctAns);
                    if(refresh != null)
                        myIntent.putExtra("refresh",refresh);
                    else {
                        if (tag == null) {
                            myIntent.putExtra("refresh", restoredText);
                        } else {
                            myIntent.putExtra("refresh", newheader);
                        }
                    }
                    startActivity(myIntent);
                    finish();
                }
                else {
                    String ans = pairList.get(full).getAnswer();
                    String et = answerInDialog.getText().toString().trim();
                    // Cosine similarity over whitespace-separated words, from 0 to 1, with
                    // anything above 0.55 counted right. Example: answer "red apple" against
                    // "apple" gives 1/√2 ≈ 0.71, right; "a big red apple" against "apple" gives
                    // 0.5, wrong.
                    if(StringMetrics.cosineSimilarity().compare(ans,et) > .55){
                        String s = getString(R.string.right);
                        // full is not advanced here; tts2's onDone does that once the verdict has
                        // been heard.
                        speakOut2(s);
                        correctAns++;
                        totalQuestions++;
                    }
                    else{
                        String s = getString(R.string.wrong);
                        speakOut2(s);
                        totalQuestions++;
                    }
                    dialog.dismiss();





                }
            }
        },400);

    }

    /**
     * Called when partial recognition results are available. The callback might be called at any
     * time between {@link #onBeginningOfSpeech()} and {@link #onResults(Bundle)} when partial
     * results are ready. This method may be called zero, one or multiple times for each call to
     * {@link SpeechRecognizer#startListening(Intent)}, depending on the speech recognition service
     * implementation. To request partial results, use
     * {@link RecognizerIntent#EXTRA_PARTIAL_RESULTS}
     *
     * @param partialResults the returned results. To retrieve the results in
     *                       ArrayList&lt;String&gt; format use {@link Bundle#getStringArrayList(String)} with
     *                       {@link SpeechRecognizer#RESULTS_RECOGNITION} as a parameter
     */
    @Override
    public void onPartialResults(Bundle partialResults) {

    }

    /**
     * Reserved for adding future events.
     *
     * @param eventType the type of the occurred event
     * @param params    a Bundle containing the passed parameters
     */
    @Override
    public void onEvent(int eventType, Bundle params) {

    }
    /**
     * Fills the dialog with the current pair's question and wires the Next button for typed
     * answers; it runs while the recognizer listens, so either speech or typing can supply the
     * answer.
     */
    public void show(final Dialog dialog){
        answerInDialog = (EditText) dialog.findViewById(R.id.answer_in_dialog);
        TextView question = (TextView) dialog.findViewById(R.id.question_in_dialog);
        Button next = (Button) dialog.findViewById(R.id.button_in_dialog);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        // Width is 80% of the screen, e.g. 864 px on a 1080 px wide display; the height fits the
        // content.
        lp.width = (int) (metrics.widthPixels * 0.8f);
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        question.setText(pairList.get(full).getQuestion());
        // keep the dialog open until an answer is submitted
        dialog.setCancelable(false);
        // The window's own attributes were copied first, so only width and height change.
        dialog.getWindow().setAttributes(lp);
        next.setOnClickListener(new View.OnClickListener() {
            private AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.8F);

            @Override
            public void onClick(final View view) {
                // Cancels recognition, which unlike stopListening delivers no late result that
                // could overwrite the typed answer and grade the question again.
                speechRecognizer.cancel();
                // A blank or whitespace-only answer is refused with a toast and the dialog stays
                // open; recognition was already cancelled, so only typing can answer after that.
                if(answerInDialog.getText().toString().trim().length() < 1){
                    Toast.makeText(Verifier.this, R.string.you_did_not_enter_ans, Toast.LENGTH_SHORT).show();
                }
                else {
                    // Grading waits 1000 ms and so runs after the dialog below is dismissed; it
                    // still reads the text from answerInDialog.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            view.startAnimation(buttonClick);
                            if(full>=pairList.size()) {
                                Intent myIntent = new Intent(Verifier.this, ScoreBoard.class);
                                myIntent.putExtra("totalQuestions", totalQuestions);
                                myIntent.putExtra("correctAns", correctAns);
                                if (refresh != null)
                                    myIntent.putExtra("refresh", refresh);
                                else {
                                    if (tag == null) {
                                        myIntent.putExtra("refresh", restoredText);
                                    } else {
                                        myIntent.putExtra("refresh", newheader);
                                    }
                                }
                                startActivity(myIntent);
                                finish();
                            }
                            else {
                                String ans = pairList.get(full).getAnswer();
                                String et = answerInDialog.getText().toString().trim();
                                // Same 0.55 cosine threshold as the spoken-answer path in
                                // onResults.
                                if(StringMetrics.cosineSimilarity().compare(ans,et) > .55){
                                    String s = getString(R.string.right);
                                    speakOut2(s);
                                    correctAns++;
                                    totalQuestions++;
                                }
                                else{
                                    String s = getString(R.string.wrong);
                                    speakOut2(s);
                                    totalQuestions++;

                                }




                            }

                        }
                    }, 1000);
                }
                // A non-blank answer closes the dialog at once, while its grading follows after
                // the delay.
                if(answerInDialog.getText().toString().trim().length() >= 1){
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }


    @Override
    public void onInternetConnectivityChanged(boolean isConnected) {

        // Only a drop after the first verdict (full above zero) interrupts the quiz; a drop before
        // that is ignored.
        if(!isConnected && full!=0) {
            if(dialog!=null) {
                dialog.dismiss();
            }
            if(networkDialog!=null){
                networkDialog.dismiss();
            }
            // Replaces any earlier network dialog so only one is shown.
            networkDialog=new Dialog(Verifier.this);
            networkDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            networkDialog.setContentView(R.layout.dialog_verifier);
            networkDialog.setCancelable(true);
            networkDialog.setCanceledOnTouchOutside(false);
            Button button=(Button) networkDialog.findViewById(R.id.try_again);
            button.setOnClickListener(new View.OnClickListener() {
                private AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.8F);
                @Override
                public void onClick(View v) {
                    // Retrying is allowed only once a connection is back; otherwise a toast
                    // reports that there is still no network.
                    if(isNetworkAvailable()){
                        spinner.setVisibility(View.VISIBLE);
                        networkDialog.dismiss();
                        // Retrying restarts from the first pair with fresh tallies and reloads
                        // the set through moveOn.
                        full=0; correctAns=0; totalQuestions=0;
                        moveOn();
                    }
                    else{
                        Toast.makeText(Verifier.this,R.string.no_network,Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // Shown after 600 ms and only while the activity is not finishing, so a drop during
            // the move to ScoreBoard shows nothing.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(!isFinishing())
                        networkDialog.show();
                }
            },600);
        }
    }
    /**
     * Asks the pair at index full, whose spoken end starts listening, or ends the quiz by opening
     * ScoreBoard once full has passed the last pair. Example: with four pairs, calls with full 0
     * to 3 speak questions and the call with full 4 opens the score board.
     */
    private void begin() {

        if(full<pairList.size()) {
           speakOut(pairList.get(full).getQuestion());
        }
        else {
            Intent myIntent = new Intent(Verifier.this, ScoreBoard.class);
            myIntent.putExtra("totalQuestions",totalQuestions);
            myIntent.putExtra("correctAns",correctAns);
            if(refresh != null)
                myIntent.putExtra("refresh",refresh);
            else {
                if (tag == null) {
                    myIntent.putExtra("refresh", restoredText);
                } else {
                    myIntent.putExtra("refresh", newheader);
                }
            }
            startActivity(myIntent);
            finish();
        }
    }


    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
}
