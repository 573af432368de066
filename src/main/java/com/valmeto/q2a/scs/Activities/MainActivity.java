/*
 * A home screen with a three-page tab pager and a code field that starts a challenge quiz. The
 * pager adapter builds each tab fragment on demand and takes its titles from a string array, and
 * the TabLayout follows the pager. The play button checks the typed code and hands it to
 * VerifierChallenge.
 */
package com.valmeto.q2a.scs.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.valmeto.q2a.scs.R;
import com.valmeto.q2a.scs.Tabs.Tab_1_recent;
import com.valmeto.q2a.scs.Tabs.Tab_2_new;
import com.valmeto.q2a.scs.Tabs.Tab_3_all;

/**
 * The home screen: the tabs Recent, New and All, and a field where a player enters the code of a
 * challenge to play it.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Position 0 is Recent and 1 is New; any other position is All, and given getCount
                // that is only 2.
                switch (position) {
                    case 0:
                        return new Tab_1_recent();
                    case 1:
                        return new Tab_2_new();
                    default:
                        return new Tab_3_all();
                }
            }

            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // The tabs array must hold at least three titles, one for each position.
                return getResources().getStringArray(R.array.tabs)[position];
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);

        final EditText challengeCode = (EditText) findViewById(R.id.challengeCode);
        findViewById(R.id.playButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming lets " riversCode " open the challenge riversCode; an empty result only
                // shows a toast.
                String code = challengeCode.getText().toString().trim();
                if (code.isEmpty()) {
                    Toast.makeText(MainActivity.this, R.string.enter_code, Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(MainActivity.this, VerifierChallenge.class);
                    // The code travels under the challengeID extra.
                    intent.putExtra("challengeID", code);
                    startActivity(intent);
                }
            }
        });
    }
}
