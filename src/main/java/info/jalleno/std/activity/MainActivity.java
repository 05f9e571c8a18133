/*
 * Shows one section fragment at a time in R.id.container, chosen by the tapped row's position. Any
 * position the switch doesn't list opens Dashboard_new as a separate activity. The first launch
 * shows the profile.
 */
package info.jalleno.std.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import info.jalleno.std.AttendanceDetail;
import info.jalleno.std.ChangePwd;
import info.jalleno.std.ClassTest;
import info.jalleno.std.Dashboard_new;
import info.jalleno.std.FeeDetail;
import info.jalleno.std.Message;
import info.jalleno.std.Profile;
import info.jalleno.std.R;

/**
 * The main screen after login: a list of the sections, each shown in the container; "V2F Bazar"
 * opens the shop.
 */
public class MainActivity extends ActionBarActivity implements AdapterView.OnItemClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ListView lvSections = (ListView) findViewById(R.id.lvSections);
        lvSections.setOnItemClickListener(this);
        // When the activity is recreated, the fragment manager restores the section that was
        // shown, so only a fresh start picks position 0.
        if (savedInstanceState == null) {
            showSection(0);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        showSection(position);
    }

    private void showSection(int position) {
        Fragment fragment;
        switch (position) {
            case 0:
                fragment = new Profile();
                break;
            case 1:
                fragment = new AttendanceDetail();
                break;
            case 2:
                fragment = new ClassTest();
                break;
            case 3:
                fragment = new FeeDetail();
                break;
            case 4:
                fragment = new Message();
                break;
            case 5:
                fragment = new ChangePwd();
                break;
            // Positions 6 and up start a new activity and return before any fragment transaction.
            default:
                startActivity(new Intent(this, Dashboard_new.class));
                return;
        }
        // replace removes whatever fragment is in the container. The transaction is not added to
        // the back stack, so Back leaves the activity rather than returning to the earlier
        // section.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }
}
