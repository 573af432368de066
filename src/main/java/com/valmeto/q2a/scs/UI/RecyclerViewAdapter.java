/*
 * Shows question-and-answer pairs in a RecyclerView, kept in step with one Firebase node that the
 * constructor picks from the launching Activity's intent extras or from saved preferences. A child
 * listener appends new pairs to pairList, copies edits into the matching pair and drops deleted
 * ones, and onBindViewHolder draws each row's question and answer. Each row's edit button opens a
 * dialog that writes the new text back to the database. Its delete button asks for confirmation
 * before removing the pair from the database and from the list. The listener stays attached until
 * the adapter is detached from its RecyclerView.
 */
package com.valmeto.q2a.scs.UI;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.valmeto.q2a.scs.Model.Pair;
import com.valmeto.q2a.scs.R;

import java.util.ArrayList;
import java.util.List;

/**
 * RecycleViewAdapter is the one responsible for showing QA pairs in a RecyclerView
 */
public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {

    // List to store objects of Pair class
    private List<Pair> pairList;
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
    private ChildEventListener pairListener = new PairChildEventListener();


    public RecyclerViewAdapter(Context context) {
        this.context = context;
        pairList = new ArrayList<>();
        mAuth = FirebaseAuth.getInstance();
        mUser = mAuth.getCurrentUser();
        // uid stays null without a signed-in user; the preference and "tag" branches below both
        // build their path from it.
        if (mUser != null) {
            uid = mUser.getUid();
        }

        // The context must be an Activity, since its intent's extras decide which node this
        // adapter reads.
        Bundle extras = ((Activity) context).getIntent().getExtras();
        if (extras == null) {

            // With no extras at all, the tag name saved under "STR" in "my_prefs" picks the node
            // <uid>/<tag>.
            SharedPreferences prefs = context.getSharedPreferences("my_prefs", Context.MODE_PRIVATE);
            String tag = prefs.getString("STR", null);
            mDatabase = FirebaseDatabase.getInstance();
            mDatabaseReference = mDatabase.getReference().child(uid).child(tag);
            mDatabaseReference.keepSynced(true);

        } else
            if (extras.getString("challengeID") != null) {
                // A challenge ID names a node at the database root, not under the user; it is
                // checked before "tag", so an intent carrying both reads the challenge.
                String code = extras.getString("challengeID");
                mDatabase = FirebaseDatabase.getInstance();
                mDatabaseReference = mDatabase.getReference().child(code);
                mDatabaseReference.keepSynced(true);
                Log.d("New header is:", code);
            } else {
                // Otherwise the "tag" extra, as MyAdapter sends for study rows, picks <uid>/<tag>.
                String tag = extras.getString("tag");
                mDatabase = FirebaseDatabase.getInstance();
                mDatabaseReference = mDatabase.getReference().child(uid).child(tag);
                mDatabaseReference.keepSynced(true);
                Log.d("New header is:", tag);
            }

        // Firebase calls onChildAdded for each pair already under the node and for each new one,
        // which is how pairList gets filled.
        mDatabaseReference.addChildEventListener(pairListener);

    }

    /**
     * The list is done with this adapter, so the listener that the constructor attached goes too.
     */
    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        mDatabaseReference.removeEventListener(pairListener);
    }

    // Creating a new view holder on demand
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row, parent, false);
        return new ViewHolder(view, context);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Pair pair = pairList.get(position);
        holder.questionView.setText(pair.getQuestion());
        holder.answerView.setText(pair.getAnswer());
    }


    class PairChildEventListener implements ChildEventListener {

        @Override
        public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
            final Pair pair = dataSnapshot.getValue(Pair.class);
            pair.setKey(dataSnapshot.getKey());
            // Appended at the end, so pairs show in the order Firebase delivers them, unlike add,
            // which puts a pair first.
            pairList.add(pair);
            notifyDataSetChanged();
        }

        @Override
        public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
            final String pairKey = dataSnapshot.getKey();
            final Pair pair = dataSnapshot.getValue(Pair.class);
            for (Pair pairObj : pairList) {
                if (pairObj.getKey().equals(pairKey)) {
                    // Copies the new values into the existing object instead of replacing it, so
                    // code holding that Pair sees the change; a key not in the list is ignored.
                    pairObj.setValues(pair);
                    notifyDataSetChanged();
                    break;
                }
            }

        }


        @Override
        public void onChildRemoved(@NonNull DataSnapshot snapshot) {
            String pairKey = snapshot.getKey();
            for (Pair pair : pairList) {
                // Only the first pair with this key is removed, and the break stops the for-each
                // loop before it would go on over the changed list and throw
                // ConcurrentModificationException.
                if (pair.getKey().equals(pairKey)) {
                    pairList.remove(pair);
                    notifyDataSetChanged();
                    break;
                }
            }
        }

        @Override
        public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

        }

        /**
         * Left empty, so a cancelled listener leaves pairList as it was.
         */
        @Override
        public void onCancelled(@NonNull DatabaseError databaseError) {

        }

    }

    public void remove(Pair pair) {
        // Only deletes in the database. deletePair drops the row from pairList itself, and
        // onChildRemoved drops it when the deletion was made elsewhere.
        mDatabaseReference.child(pair.getKey()).removeValue();
    }

    @Override
    public int getItemCount() {
        return pairList.size();
    }

    /**
     * Local only: the pair goes first in pairList and nothing is written to the database.
     */
    public void add(Pair pair) {
        pairList.add(0, pair);
        notifyDataSetChanged();
    }

    /**
     * Sets the new text on the pair, then overwrites its child under the current node;
     * onChildChanged later copies the stored values back into this same object.
     */
    public void update(Pair pair, String newQuestion, String newAnswer) {
        pair.setQuestion(newQuestion);
        pair.setAnswer(newAnswer);
        mDatabaseReference.child(pair.getKey()).setValue(pair);
    }

    /**
     * The row position doubles as its id, so a pair's id changes when rows above it are added or
     * removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }


    // Inner View Holder class
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public int id;
        public TextView questionView;
        public TextView answerView;
        public Button editButton;
        public Button deleteButton;

        public ViewHolder(View itemView, Context context) {
            super(itemView);
            RecyclerViewAdapter.this.context = context;
            questionView = (TextView) itemView.findViewById(R.id.name);
            // The answer goes into the view with id date, the same id MyAdapter uses for its date
            // text.
            answerView = (TextView) itemView.findViewById(R.id.date);
            editButton = (Button) itemView.findViewById(R.id.editButton);
            deleteButton = (Button) itemView.findViewById(R.id.deleteButton);

            editButton.setOnClickListener(this);
            deleteButton.setOnClickListener(this);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getAdapterPosition();
                }
            });

        }

        @Override
        public void onClick(View view) {
            // One listener serves both buttons, told apart by view id.
            switch (view.getId()) {
                case R.id.editButton:
                    // Read at click time, so the pair is the one now at this row, even after rows
                    // above it have moved.
                    int position = getAdapterPosition();
                    final Pair pair = pairList.get(position);
                    editItem(pair);
                    break;

                case R.id.deleteButton:
                    deleteItem();
                    break;

            }
        }

        //Function to initiate the delete method
        public void deleteItem() {
            // The builder, inflater and dialog are adapter fields shared by all holders, so each
            // call replaces them with this row's dialog.
            alertDialogBuilder = new AlertDialog.Builder(context);
            inflater = LayoutInflater.from(context);
            View dialogeView = inflater.inflate(R.layout.confirmation_dialog, null);
            Button no = (Button) dialogeView.findViewById(R.id.noButton);
            Button yes = (Button) dialogeView.findViewById(R.id.yesButton);

            alertDialogBuilder.setView(dialogeView);
            dialog = alertDialogBuilder.create();
            dialog.show();

            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deletePair();
                    dialog.dismiss();
                }
            });

        }

        //Delete a pair
        public void deletePair() {
            // remove sends the database delete; the row is then dropped from pairList so
            // onChildRemoved later finds no pair with that key, and every position here is read
            // before notifyItemRemoved, so all three calls use the same row.
            remove(pairList.get(getAdapterPosition()));
            pairList.remove(getAdapterPosition());
            notifyItemRemoved(getAdapterPosition());

        }

        //Function to edit a qa pair
        public void editItem(final Pair pair) {
            alertDialogBuilder = new AlertDialog.Builder(context);
            inflater = LayoutInflater.from(context);
            final View dialogeView = inflater.inflate(R.layout.popup, null);
            // Nothing here fills these fields with the pair's current text.
            final EditText questionEdit = (EditText) dialogeView.findViewById(R.id.questionEdit);
            final EditText answerEdit = (EditText) dialogeView.findViewById(R.id.answerEdit);

            TextView tile = (TextView) dialogeView.findViewById(R.id.tile);
            tile.setText(R.string.edit_pair);

            Button save = (Button) dialogeView.findViewById(R.id.saveButton);

            alertDialogBuilder.setView(dialogeView);
            dialog = alertDialogBuilder.create();
            dialog.show();

            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {

                    // The pair is saved only when both fields are non-empty; otherwise a long
                    // Snackbar asks for both and the dialog stays open.
                    String question = questionEdit.getText().toString();
                    String answer = answerEdit.getText().toString();

                    //Update the pair
                        if (!questionEdit.getText().toString().isEmpty() && !answerEdit.getText().toString().isEmpty()) {
                            // update writes to the database, and notifyItemChanged with the pair
                            // as payload redraws just this row right away.
                            update(pair, question, answer);
                            notifyItemChanged(getAdapterPosition(), pair);
                            dialog.dismiss();

                        } else {
                            Snackbar.make(dialogeView, "Add Question and Answer", Snackbar.LENGTH_LONG).show();
                        }

                }


            });

        }


    }
}
