/*
 * Fragment for the recent tab that only inflates a fixed layout and holds no data or listeners of
 * its own.
 */
package com.valmeto.q2a.scs.Tabs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valmeto.q2a.scs.R;

public class Tab_1_recent extends Fragment {

            /**
             * attachToRoot is false because the fragment manager adds the returned view to the
             * container itself.
             */
            @Override
            public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
                // Inflate the layout for this fragment
                return inflater.inflate(R.layout.tab_1_recent, container, false);
            }

        }
