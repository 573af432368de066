/*
 * Starts a new question set: the study and challenge buttons each open a dialog asking for a name
 * and a count from 1 to 15. show() sizes that dialog and wires its buttons. OK checks for a
 * network, a blank name and forbidden characters, then reads the user's node once and refuses a
 * name already there. On success it pushes a Tag under <uid>/Tag, writes the set's details to
 * SharedPreferences and starts the activity matching the tapped OK button. The fields d and
 * nameText hold the latest dialog and its name box, and challengeID is redrawn on each resume.
 */
package com.valmeto.q2a.scs.Tabs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.valmeto.q2a.scs.Activities.CreateQuestion;
import com.valmeto.q2a.scs.Activities.CreateQuestionChallenge;
import com.valmeto.q2a.scs.Activities.CreateQuestionSurvey;
import com.valmeto.q2a.scs.Model.Tag;
import com.valmeto.q2a.scs.R;

import java.security.SecureRandom;
import java.util.List;

public class Tab_2_new extends Fragment implements NumberPicker.OnValueChangeListener {

    /**
     * The dialog now on screen, if any; each button click dismisses it before building a new one,
     * so opening another dialog replaces the old one.
     */
    Dialog d;
    private long tag_id;
    private List<Tag> sessionList;
    private List<Tag> sessionItems;

    private FirebaseAuth mAuth;
    private String uid;
    private DatabaseReference mPostDatabase;
    private FirebaseUser mUser;

    /**
     * Name box of the latest dialog, reassigned on each open and read by saveTagToDB, so it must
     * belong to the dialog whose OK was tapped.
     */
    private EditText nameText;

    private AdView mAdView;

    ImageView nextActivity;

    /**
     * Ten digits plus 26 lower-case and 26 upper-case letters, the 62 symbols that getRandomString
     * draws from.
     */
    private static final String ALLOWED_CHARACTERS ="0123456789qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM";
    private String randomChars;
    /**
     * Random 20-character code saved with each Tag as its code and, for challenges, stored in
     * preferences; drawn in onViewCreated and drawn again in onResume.
     */
    private String challengeID;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.tab_2_new, container, false);

        mAuth = FirebaseAuth.getInstance();
        mUser = mAuth.getCurrentUser();



        if(mUser!=null)
             uid = mUser.getUid();

        // Path is <uid>/Tag, where saveTagToDB appends records under generated push keys; it
        // relies on uid having been set from the signed-in user above.
        mPostDatabase = FirebaseDatabase.getInstance().getReference().child(uid).child("Tag");


        return rootView;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        final ImageView challengeButton = (ImageView)getView().findViewById(R.id.challenge_button);
        ImageButton studyButton = (ImageButton)getView().findViewById(R.id.study_button);

        // First code for this view; onResume, which runs after this, draws another before the user
        // can tap anything.
        randomChars = getRandomString(20);
        challengeID = randomChars;

        // Requests a banner ad for the AdView in the tab layout as soon as the view exists.
        mAdView = (AdView) getView().findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);


        studyButton.setOnClickListener(new View.OnClickListener() {
            private AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.8F);

            @Override
            public void onClick(View v) {

                if(d!=null)
                    d.dismiss();
                v.startAnimation(buttonClick);

                // Built with the host activity as context; dialog_study supplies ok_button,
                // cancel_button, nameText and numberPicker1.
                d = new Dialog(getActivity());
                d.requestWindowFeature(Window.FEATURE_NO_TITLE);
                d.setContentView(R.layout.dialog_study);

                Button b1 = (Button) d.findViewById(R.id.ok_button);
                Button b2 = (Button) d.findViewById(R.id.cancel_button);

                nameText = (EditText)d.findViewById(R.id.nameText);


                NumberPicker np1 = (NumberPicker) d.findViewById(R.id.numberPicker1);

                // The identifier "study" is only stored in the Tag; the OK button's id, not this
                // string, decides which activity starts.
                show(b1, b2, nameText, np1, d, "study");
            }
        });

        challengeButton.setOnClickListener(new View.OnClickListener() {

            private AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.8F);

            @Override
            public void onClick(View v) {

                if(d!=null)
                    d.dismiss();
                v.startAnimation(buttonClick);

                d = new Dialog(getActivity());
                d.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // The challenge layout uses ids ending in 2, so its OK button is ok_button2, which
                // routes the switch in show to the challenge branch.
                d.setContentView(R.layout.dialog_challenge);

                Button b4 = (Button) d.findViewById(R.id.ok_button2);
                Button b3 = (Button) d.findViewById(R.id.cancel_button2);

                nameText= (EditText)d.findViewById(R.id.nameText2);


                NumberPicker np2 = (NumberPicker) d.findViewById(R.id.numberPicker2);

                show(b4, b3, nameText, np2, d, "challenge");

            }
        });

    }
    /**
     * Registered on each picker in show; it only logs, and the chosen count is read with
     * np.getValue() when OK is confirmed.
     */
    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        //Log the newly selected value from picker
        Log.i("value is", "" + newVal);
    }

    /**
     * Serves both dialogs: the buttons, name box and picker come from whichever layout d was built
     * with, and identifier is passed through to saveTagToDB.
     */
    public void show(final Button button1, final Button button2, final EditText nameText,
                     final NumberPicker np, final Dialog d, final String identifier) {


        DisplayMetrics metrics = new DisplayMetrics();

        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(d.getWindow().getAttributes());
        // The dialog takes 80% of the screen width, e.g. a 1080 px wide screen gives 864 px, and
        // only as much height as its content needs.
        layoutParams.width = (int) (metrics.widthPixels * 0.8f);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        d.getWindow().setAttributes(layoutParams);
        // Limits the count to 1..15; with wrapping off, scrolling past 15 does not jump back to 1.
        np.setMaxValue(15);
        np.setMinValue(1);
        np.setWrapSelectorWheel(false);
        np.setOnValueChangedListener(this);
        button1.setOnClickListener(new View.OnClickListener() {

            private AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.8F);

            @Override
            public void onClick(final View v) {
                // An offline tap only shows a message; the dialog stays open so the user can try
                // again.
                if (!isNetworkAvailable()) {
                    Toast.makeText(getContext(), R.string.no_network, Toast.LENGTH_LONG).show();
                }
                else{


                    // A name of spaces only counts as empty, since trim() runs before the length
                    // check.
                    if(nameText.getText().toString().trim().length()<1){
                        Toast.makeText(getContext(), R.string.enter_name, Toast.LENGTH_SHORT).show();
                    }
                    // The name becomes a database key, which cannot hold . # $ [ or ].
                    else if(nameText.getText().toString().matches(".*[.#$\\[\\]].*")){
                        Toast.makeText(getContext(), R.string.invalid_name, Toast.LENGTH_SHORT).show();
                    }
                    else {
                        // The duplicate check reads the whole <uid> node, not just its Tag child,
                        // and compares the name with that node's direct children.
                        final DatabaseReference data = FirebaseDatabase.getInstance().getReference().child(uid);
                        // Off until the read answers, so a second tap cannot save the set twice.
                        v.setEnabled(false);
                        data.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                // The user may have left the screen while the read was running.
                                if (!isAdded())
                                    return;
                                // The lookup uses the trimmed name, while saving and the extras
                                // below use the text as typed, e.g. " math " is checked as "math"
                                // but stored with its spaces.
                                if(dataSnapshot.hasChild(nameText.getText().toString().trim())){
                                    Toast.makeText(getContext(), R.string.already_exists, Toast.LENGTH_LONG).show();
                                    v.setEnabled(true);
                                }
                                else{
                                    // The tapped OK button's id picks the branch, and each branch
                                    // writes its own preferences file and starts its own activity;
                                    // an id that matches no case saves nothing.
                                    switch (v.getId()) {

                                        case R.id.ok_button:
                                            d.dismiss();
                                            v.startAnimation(buttonClick);
                                            // saveTagToDB reads the nameText field, not this
                                            // method's parameter; both are the same EditText
                                            // unless another dialog was opened while the read ran.
                                            saveTagToDB(identifier);


                                            // commit() writes synchronously, so these values are
                                            // stored before the next activity is started.
                                            SharedPreferences.Editor editor = getContext().
                                                    getSharedPreferences("my_prefs", Context.MODE_PRIVATE).edit();
                                            editor.putLong("NUM", tag_id);
                                            editor.putString("STR", nameText.getText().toString());
                                            editor.commit();
                                            Intent startActivity = new Intent(getActivity(), CreateQuestion.class);
                                            startActivity.putExtra("NumPicker2Val", np.getValue());
                                            startActivity.putExtra("tag", nameText.getText().toString());
                                            getActivity().startActivity(startActivity);
                                            break;

                                        case R.id.ok_button2:

                                            d.dismiss();
                                            v.startAnimation(buttonClick);
                                            saveTagToDB(identifier);

                                            SharedPreferences.Editor editor2 = getContext().
                                                    getSharedPreferences("my_prefs_challenge", Context.MODE_PRIVATE).edit();
                                            editor2.putLong("NUM_challenge", tag_id);
                                            // Unlike the other branches, this one stores
                                            // challengeID instead of the typed name and passes no
                                            // tag extra.
                                            editor2.putString("STR_challenge", challengeID);
                                            editor2.commit();
                                            Intent startActivity2 = new Intent(getActivity(), CreateQuestionChallenge.class);

                                            startActivity2.putExtra("NumPicker2Val_challenge", np.getValue());

                                            getActivity().startActivity(startActivity2);
                                            break;

                                        // The survey branch repeats the study steps with _survey
                                        // keys, its own preferences file and CreateQuestionSurvey.
                                        case R.id.ok_button3:

                                            d.dismiss();
                                            v.startAnimation(buttonClick);

                                            saveTagToDB(identifier);

                                            SharedPreferences.Editor editor3 = getContext().
                                                    getSharedPreferences("my_prefs_survey", Context.MODE_PRIVATE).edit();
                                            editor3.putLong("NUM_survey", tag_id);
                                            editor3.putString("STR_survey", nameText.getText().toString());
                                            editor3.commit();
                                            Intent startActivity3 = new Intent(getActivity(), CreateQuestionSurvey.class);

                                            startActivity3.putExtra("NumPicker2Val_survey", np.getValue());
                                            startActivity3.putExtra("tag_survey", nameText.getText().toString());
                                            getActivity().startActivity(startActivity3);

                                            break;
                                    }
                                }
                            }
                            // Read failures are ignored. The dialog stays open, its OK button on
                            // again, and nothing is saved.
                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {
                                v.setEnabled(true);
                            }
                        });
                       }
                    }
            }
        });

        // Cancel only closes the dialog; nothing is checked or saved.
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                d.dismiss();
            }
        });

        d.show();
    }

    /**
     * A fresh code on each resume means that, after returning from a creation activity, the next
     * set gets a new challengeID.
     */
    @Override
    public void onResume() {
        super.onResume();
        randomChars = getRandomString(20);
        challengeID = randomChars;
    }

    /**
     * Stores the typed name, the current time as epoch milliseconds in text, the dialog identifier
     * and challengeID; push() gives each record a new time-ordered key, so equal names become
     * separate records.
     */
    private void saveTagToDB(String identifier) {
        String tagName = nameText.getText().toString();
        String saveCurrentTime = String.valueOf(System.currentTimeMillis());
        // Only an exactly empty name is skipped; a name of spaces passes here, though show rejects
        // it before calling.
        if (!(tagName.equals(""))) {
            Tag tag = new Tag(tagName, saveCurrentTime, identifier, challengeID);
            // The write is queued and the method returns at once; no completion listener is
            // attached.
            mPostDatabase.push().setValue(tag);
        }
    }
    /**
     * With no active network, e.g. in airplane mode, the call yields null and counts as offline; a
     * network that exists but is not connected also returns false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Each of the requested characters is drawn independently and uniformly from the 62 allowed,
     * so 20 characters give 62^20 possible codes.
     */
    private static String getRandomString(final int sizeOfRandomString)
    {
        final SecureRandom random=new SecureRandom();
        final StringBuilder sb=new StringBuilder(sizeOfRandomString);
        for(int i=0;i<sizeOfRandomString;++i)
            sb.append(ALLOWED_CHARACTERS.charAt(random.nextInt(ALLOWED_CHARACTERS.length())));
        return sb.toString();
    }


}
