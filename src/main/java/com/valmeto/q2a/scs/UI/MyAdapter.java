/*
 * Shows the signed-in user's tags in a RecyclerView and keeps them in step with the user's Tag
 * node in Firebase. The constructor attaches a child listener whose callbacks add to and trim
 * tagList, and onBindViewHolder draws each row from that list with a date and an icon chosen by
 * the tag's identifier. Tapping a row opens a study or challenge screen. The delete button asks
 * for confirmation, then removes the tag's records from four database paths and drops the row. The
 * listener stays attached until the adapter is detached from its RecyclerView.
 */
package com.valmeto.q2a.scs.UI;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.valmeto.q2a.scs.Activities.Highscores;
import com.valmeto.q2a.scs.Activities.ListActivity;
import com.valmeto.q2a.scs.Model.Tag;
import com.valmeto.q2a.scs.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Adapter class for the recycler view that lists the user's tags (sessions)
 */
public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewKeeper> {
    // List to store tag objects
    private List<Tag> tagList;
    private Context context;
    private AlertDialog dialog;
    private AlertDialog.Builder alertDialogBuilder;
    private LayoutInflater inflater;

    private FirebaseAuth mAuth;
    private FirebaseUser mUser;
    private String uid;
    String code;
    /**
     * Overwritten by onBindViewHolder for each row it binds, so it holds whichever row was bound
     * last, not the row that was clicked.
     */
    Tag tag;
    private FirebaseDatabase mDatabase;
    private DatabaseReference mDatabaseReference;
    /**
     * The user's own node; deletetag removes the child named after the tag's name from here.
     */
    private DatabaseReference secondReference;
    /**
     * The database root; deletetag removes the tag's code node and its code + "scores" node from
     * here.
     */
    private DatabaseReference thirdReference;
    /**
     * One listener instance per adapter, so the same object the constructor adds is the one
     * onDetachedFromRecyclerView removes.
     */
    private ChildEventListener tagListener = new TagChildEventListener();

    public MyAdapter(Context context) {
        this.context = context;
        tagList = new ArrayList<>();
        mAuth = FirebaseAuth.getInstance();
        mUser = mAuth.getCurrentUser();
        // uid is set only when a user is signed in, yet all three references below are built from
        // it, so the adapter needs a signed-in user before it is created.
        if (mUser != null) {
            uid = mUser.getUid();
        }
        // <uid>/Tag holds one child per tag, each read into a Tag object by the listener.
        mDatabaseReference = FirebaseDatabase.getInstance().getReference().child(uid).child("Tag");
        secondReference = FirebaseDatabase.getInstance().getReference().child(uid);
        thirdReference = FirebaseDatabase.getInstance().getReference();

        // Firebase calls onChildAdded once for each tag already stored and again for each new one,
        // so this single call is what fills tagList.
        mDatabaseReference.addChildEventListener(tagListener);


    }


    @Override
    public ViewKeeper onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.session_list_row, parent, false);
        // Rebuilds the same <uid>/Tag reference each time a holder is made and asks Firebase to
        // keep that path cached locally.
        mDatabase = FirebaseDatabase.getInstance();
        mDatabaseReference = mDatabase.getReference().child(uid).child("Tag");
        mDatabaseReference.keepSynced(true);
        return new ViewKeeper(view, context);
    }

    /**
     * The list is done with this adapter, so the listener that the constructor attached goes too.
     */
    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        mDatabaseReference.removeEventListener(tagListener);
    }

    @Override
    public void onBindViewHolder(ViewKeeper holder, int position) {

        tag = tagList.get(position);
        holder.nameView.setText(tag.getTagName());
        // Cleared first because holders are recycled: a row that matches none of the cases below
        // would otherwise keep the date and icon of the row it showed before.
        holder.dateView.setText("");
        holder.imageView.setImageDrawable(null);


        //Provide the correct icons according to the type of session
        if (tag.getCreated_at() != null && tag.getIdentifier() != null) {
            // created_at is a string of epoch milliseconds, parsed with Long.valueOf and shown in
            // the device's default date style; a non-numeric value makes Long.valueOf throw.
            final String date = DateFormat.getDateInstance().format(new Date(Long.valueOf(tag.getCreated_at())));
            // Rows without created_at or identifier, or with an identifier other than these three,
            // show no date and no icon.
            switch (tag.getIdentifier()) {

                case "survey":
                    holder.dateView.setText(date);
                    holder.imageView.setImageResource(R.drawable.ic_recycler_icons_survey);
                    break;

                case "challenge":
                    holder.dateView.setText(date);
                    holder.imageView.setImageResource(R.drawable.ic_recycler_icons_challenge);
                    break;

                case "study":
                    holder.dateView.setText(date);
                    holder.imageView.setImageResource(R.drawable.ic_recycler_icons_study);
                    break;

            }
        }
    }


    //Replace the shown list with the given tags
    public void setFilter(List<Tag> tags) {
        // A fresh list, so later listener events add to and remove from the filtered tags, and the
        // caller's list is never changed by them.
        tagList = new ArrayList<>();
        tagList.addAll(tags);
        notifyDataSetChanged();
    }


    class TagChildEventListener implements ChildEventListener {

        @Override
        public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
            // The snapshot key is copied into the tag so onChildRemoved, remove and update can
            // find its database child later.
            final Tag tag = dataSnapshot.getValue(Tag.class);
            tag.setKey(dataSnapshot.getKey());
            // Inserted at the front, so the tag that arrived last is shown first.
            tagList.add(0, tag);
            notifyDataSetChanged();
        }

        /**
         * Left empty, so a tag changed in the database keeps its old values in tagList.
         */
        @Override
        public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

        }

        @Override
        public void onChildRemoved(@NonNull DataSnapshot snapshot) {

            String tagKey = snapshot.getKey();
            for (Tag tag : tagList) {
                // Only the first tag with this key is removed, and the break is needed: going on
                // with a for-each loop over a list it has just changed would throw
                // ConcurrentModificationException.
                if (tag.getKey().equals(tagKey)) {
                    tagList.remove(tag);
                    notifyDataSetChanged();
                    break;
                }
            }

        }

        @Override
        public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

        }

        /**
         * Left empty, so a cancelled listener leaves tagList as it was.
         */
        @Override
        public void onCancelled(@NonNull DatabaseError databaseError) {

        }
    }

    //Adapter functions

    private void remove(Tag tag) {
        // Only deletes in the database. deletetag drops the row from tagList itself, and
        // onChildRemoved drops it when the deletion was made elsewhere.
        mDatabaseReference.child(tag.getKey()).removeValue();
    }

    @Override
    public int getItemCount() {
        return tagList.size();
    }

    /**
     * Local only: the tag goes first in tagList and nothing is written to the database.
     */
    private void add(Tag tag) {
        tagList.add(0, tag);
        notifyDataSetChanged();
    }

    /**
     * Renames the object in memory, then writes the whole tag over its child in <uid>/Tag; since
     * onChildChanged is empty, the row shows the new name only because this same object was
     * renamed.
     */
    private void update(Tag tag, String newTagName) {
        tag.setTagName(newTagName);
        mDatabaseReference.child(tag.getKey()).setValue(tag);
    }


    /**
     * True only when there is an active network that reports itself connected; no active network
     * gives false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }


    // Inner View Holder class
    public class ViewKeeper extends RecyclerView.ViewHolder {
        public int id;
        public TextView nameView;
        public TextView dateView;
        public Button deleteButton;
        ImageView imageView;

        public ViewKeeper(View itemView, Context context) {
            super(itemView);
            // Replaces the adapter's context with the one passed in; onCreateViewHolder passes the
            // adapter's own context, so the value stays the same.
            MyAdapter.this.context = context;
            nameView = (TextView) itemView.findViewById(R.id.name);
            dateView = (TextView) itemView.findViewById(R.id.date);
            imageView = (ImageView) itemView.findViewById(R.id.list_avatar);
            deleteButton = (Button) itemView.findViewById(R.id.deleteButton);

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteItem();
                }
            });

            //Set onclick listener for every row
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d("Recycler View says:", "onClick: view Clicked");
                    // getAdapterPosition gives the row's current index in tagList, which can
                    // differ from the index it was bound at once rows are added or removed.
                    String type = tagList.get(getAdapterPosition()).getIdentifier();
                    // Only study and challenge rows open a screen; survey rows and any other
                    // identifier do nothing on tap.
                    switch (type) {
                        //Add in intent for each kind of session

                        //Launch Study mode sessions in the list of pairs
                        case "study":
                            String tag = tagList.get(getAdapterPosition()).getTagName();

                            // ListActivity gets the tag name under "tag", the extra
                            // RecyclerViewAdapter's constructor reads to pick the node
                            // <uid>/<tag>.
                            Intent quizIntent = new Intent(MyAdapter.this.context, ListActivity.class);
                            quizIntent.putExtra("tag", tag);
                            MyAdapter.this.context.startActivity(quizIntent);
                            break;

                        //Launch Challenge mode sessions in Leaderboard
                        case "challenge":
                            String code = tagList.get(getAdapterPosition()).getCode();
                            // Highscores gets the tag's code under "challengeID", the extra
                            // highScoresAdapter reads to find the <code>scores node.
                            Intent leaderBoardIntent = new Intent(MyAdapter.this.context, Highscores.class);
                            leaderBoardIntent.putExtra("challengeID", code);
                            MyAdapter.this.context.startActivity(leaderBoardIntent);
                            break;


                    }

                }
            });
        }

        //Delete button alertdialogue
        public void deleteItem() {
            // The builder, inflater and dialog live in adapter fields shared by all holders, so
            // each call replaces them with this row's dialog.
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
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    deletetag();
                    dialog.dismiss();

                }
            });
        }

        //Delete  a complete tag handler
        public void deletetag() {

            // Each line below reads tagList at the current position, so the row must stay in the
            // list until all four deletes are sent: the tag under <uid>/Tag, the node named by its
            // name under <uid>, and its code and code + "scores" nodes at the root.
            remove(tagList.get(getAdapterPosition()));
            secondReference.child(tagList.get(getAdapterPosition()).getTagName()).removeValue();
            thirdReference.child(tagList.get(getAdapterPosition()).getCode()).removeValue();

            //Also delete the highscores stored under the tag's code
            thirdReference.child(tagList.get(getAdapterPosition()).getCode() + "scores").removeValue();
            // Removed here instead of waiting for onChildRemoved, which then finds no tag with
            // that key; the position is read again before notifyItemRemoved, so both calls use the
            // same row.
            tagList.remove(getAdapterPosition());
            notifyItemRemoved(getAdapterPosition());


        }
    }
}
