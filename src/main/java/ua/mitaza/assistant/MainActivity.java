/*
 * The menu screen: onCreate inflates the layout and wires each of its two buttons to a method that
 * starts one screen by explicit Intent, leaving the menu on the back stack beneath it.
 */
package ua.mitaza.assistant;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import base.BaseActivity;
import info.mitaza.assistant.R;

/**
 * The menu: one button to each screen.
 */
public class MainActivity extends BaseActivity {
    private void onSearchAutoClick(View v) {
        startActivity(new Intent(this, SearchAutoActivity.class));
    }

    private void onSpeedIndexClick(View v) {
        startActivity(new Intent(this, SpeedIndexActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The listeners are attached after setContentView, because findViewById finds nothing
        // before the layout is inflated.
        findViewById(R.id.searchAutoBtn).setOnClickListener(this::onSearchAutoClick);
        findViewById(R.id.speedIndexBtn).setOnClickListener(this::onSpeedIndexClick);
    }
}
