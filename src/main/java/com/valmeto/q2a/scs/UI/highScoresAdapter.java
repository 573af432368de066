/*
 * Shows the scores of one challenge in a RecyclerView, sorted from highest to lowest. The
 * constructor reads the challenge code from the launching Activity's "challengeID" extra and
 * listens to the root node named by that code plus "scores". Each added or changed score is put
 * into scoreList and the whole list is sorted again before the view is told to redraw.
 * onBindViewHolder shows each entry's name and score text. The listener stays attached until the
 * adapter is detached from its RecyclerView.
 */
package com.valmeto.q2a.scs.UI;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.valmeto.q2a.scs.Model.Pair;
import com.valmeto.q2a.scs.Model.Scores;
import com.valmeto.q2a.scs.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * highScoresAdapter shows the scores of a challenge in a RecyclerView, highest first
 */
public class highScoresAdapter extends RecyclerView.Adapter<highScoresAdapter.ViewHolder> {

    // List to store objects of Scores class
    private List<Scores> scoreList;
    private Context context;
    private AlertDialog dialog;
    private AlertDialog.Builder alertDialogBuilder;
    private LayoutInflater inflater;
    private FirebaseAuth mAuth;
    private FirebaseUser mUser;
    private String uid;

    private FirebaseDatabase mDatabase;
    private DatabaseReference mDatabaseReference;
    /**
     * One listener instance per adapter, so the object added in the constructor is the one
     * onDetachedFromRecyclerView removes.
     */
    private ChildEventListener scoreListener = new ScoreChildEventListener();


    public highScoresAdapter(Context context) {
        this.context = context;
        scoreList = new ArrayList<>();

        // The context must be an Activity whose intent carries extras, since getExtras() is used
        // directly; "challengeID" is the key MyAdapter sends when it starts Highscores.
        String code = ((Activity) context).getIntent().getExtras().getString("challengeID");
        mDatabase = FirebaseDatabase.getInstance();
        // For a code "ab12" this reads the node "ab12scores", the same node MyAdapter's deletetag
        // removes along with the challenge.
        String challengeCode = code+"scores";
        mDatabaseReference = mDatabase.getReference().child(challengeCode);
        //The scores of a challenge are stored under its code followed by "scores"
        mDatabaseReference.keepSynced(true);
        Log.d("New header is:", code);


        // Firebase calls onChildAdded for each score already stored and for each new one, which is
        // how scoreList gets filled.
        mDatabaseReference.addChildEventListener(scoreListener);

    }

    /**
     * The list is done with this adapter, so the listener that the constructor attached goes too.
     */
    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        mDatabaseReference.removeEventListener(scoreListener);
    }

    // Creating a new view holder on demand
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.highscores_list_row, parent, false);
        return new ViewHolder(view, context);
    }

    @Override
    public void onBindViewHolder(highScoresAdapter.ViewHolder holder, int position) {
        final Scores scores = scoreList.get(position);
        holder.nameView.setText(scores.getName());
        // getScore returns text, so the score is shown just as it is stored.
        holder.scoreView.setText(scores.getScore());
    }


    class ScoreChildEventListener implements ChildEventListener {

        @Override
        public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
            final Scores scores = dataSnapshot.getValue(Scores.class);
            scores.setKey(dataSnapshot.getKey());
            // Put in front first; the sort below then moves it to its place, so where it was
            // inserted does not matter.
            scoreList.add(0,scores);
            // Every score must parse as an int or the sort throws; scores "7", "12" and "3" come
            // out as 12, 7, 3, whereas comparing them as strings would give 7, 3, 12.
            Collections.sort(scoreList, new Comparator<Scores>() {
                @Override
                public int compare(Scores object1, Scores object2) {
                    // Swapping the arguments sorts the scores as numbers in descending order,
                    // so the highest score comes first.
                    return Integer.compare(Integer.parseInt(object2.getScore()), Integer.parseInt(object1.getScore()));
                }
            });
            notifyDataSetChanged();
        }

        @Override
        public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
            final String scoreKey = dataSnapshot.getKey();
            for (Scores scores : scoreList) {
                // Only the first entry with this key is replaced, and the break is needed because
                // the for-each loop must not go on over a list it has just changed.
                if (scores.getKey().equals(scoreKey)) {
                    // The old entry makes way for the changed one, which goes in by its score.
                    scoreList.remove(scores);
                    // onChildAdded reads the snapshot again, adds it and sorts the whole list, so
                    // the changed score lands in its new place.
                    onChildAdded(dataSnapshot, s);
                    notifyDataSetChanged();
                    break;
                }
            }

        }

        /**
         * Left empty, so a score deleted from the database stays in scoreList.
         */
        @Override
        public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {


        }

        @Override
        public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

        }

        @Override
        public void onCancelled(@NonNull DatabaseError databaseError) {

        }

    }


    /**
     * Takes a Pair but uses only its key, deleting the child with that key under the <code>scores
     * node; scoreList is left unchanged.
     */
    public void remove(Pair pair) {
        mDatabaseReference.child(pair.getKey()).removeValue();
    }

    @Override
    public int getItemCount() {
        return scoreList.size();
    }

    /**
     * Local only: the score goes first without the sort onChildAdded does, so the order is off
     * until the next added or changed score sorts the list.
     */
    public void add(Scores score) {
        scoreList.add(0, score);
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id, so an entry's id changes whenever a sort moves it.
        return position;
    }


    // Inner View Holder class
    public class ViewHolder extends RecyclerView.ViewHolder  {
        public int id;
        public TextView serialNo;
        public TextView nameView;
        public TextView scoreView;

        public ViewHolder(View itemView, Context context) {
            super(itemView);
            // Replaces the adapter's context with the one passed in; onCreateViewHolder passes the
            // adapter's own context, so the value stays the same.
            highScoresAdapter.this.context = context;
            nameView = (TextView) itemView.findViewById(R.id.name);
            scoreView = (TextView) itemView.findViewById(R.id.score);

        }


    }
}
