/*
 * Sets up a vertical list for the signed-in user's tags. onCreateView points a reference at
 * <uid>/Tag and keeps it synced in the local cache. It then gives the RecyclerView dividers,
 * default animations, a linear layout and a MyAdapter built from the context. onDestroyView
 * detaches that adapter again.
 */
package com.valmeto.q2a.scs.Tabs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.valmeto.q2a.scs.Model.Tag;
import com.valmeto.q2a.scs.R;
import com.valmeto.q2a.scs.UI.MyAdapter;

import java.util.ArrayList;
import java.util.List;

public class Tab_3_all extends Fragment {

    private RecyclerView recyclerView;
    private MyAdapter recyclerViewAdapter;
    private List<Tag> tagList;

    private FirebaseDatabase mDatabase;
    private DatabaseReference mDatabaseReference;
    private FirebaseAuth mAuth;
    private FirebaseUser mUser;
    private String uid;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.tab_3_all, container, false);
        // Tells the host activity that this fragment adds items to the options menu.
        setHasOptionsMenu(true);

        mAuth = FirebaseAuth.getInstance();
        mUser = mAuth.getCurrentUser();



        if(mUser!=null)
             uid = mUser.getUid();

        mDatabase = FirebaseDatabase.getInstance();
        // keepSynced keeps <uid>/Tag downloaded and current in the local cache even while no
        // listener is attached; like Tab_2_new, this path needs uid from the signed-in user.
        mDatabaseReference = mDatabase.getReference().child(uid).child("Tag");
        mDatabaseReference.keepSynced(true);


        recyclerView = (RecyclerView) rootview.findViewById(R.id.recyclerViewIDS);
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // A fixed size lets changes to the items skip re-measuring the RecyclerView itself.
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        tagList = new ArrayList<>();

        recyclerViewAdapter = new MyAdapter(getContext());
        recyclerView.setAdapter(recyclerViewAdapter);
        recyclerViewAdapter.notifyDataSetChanged();

        return rootview;
    }

    /**
     * Taking the adapter off the list lets it remove its database listener. A new view gets a new
     * adapter.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        recyclerView.setAdapter(null);
    }


}
