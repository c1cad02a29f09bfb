/*
 * Shows the static help page from the activity_help layout and has no logic of its own.
 */
package com.talterio.thlogger.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.talterio.thlogger.R;

public class HelpActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
    }
}
