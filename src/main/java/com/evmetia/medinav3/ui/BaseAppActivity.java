/*
 * Base for the library's screens. It gives them a root view for Snackbars and a layout built in
 * code: texts and buttons are stacked vertically in a padded LinearLayout inside a ScrollView,
 * created on the first add.
 */
package com.evmetia.medinav3.ui;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Base of the library's screens.
 */
public class BaseAppActivity extends AppCompatActivity {
    private LinearLayout plainLayout;

    /**
     * The content view, for Snackbars.
     */
    public View getRootView() {
        // android.R.id.content is the frame that holds whatever setContentView placed.
        return findViewById(android.R.id.content);
    }

    /**
     * Adds a line of text to a screen laid out in code, one view under the other.
     */
    protected TextView addText(CharSequence text) {
        TextView textView = new TextView(this);
        textView.setText(text);
        // Padding values are raw pixels, not dp.
        textView.setPadding(0, 8, 0, 8);
        getPlainLayout().addView(textView);
        return textView;
    }

    protected Button addButton(CharSequence text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        getPlainLayout().addView(button);
        return button;
    }

    private LinearLayout getPlainLayout() {
        // The first addText or addButton replaces the content view, so a screen that set its own
        // layout loses it here.
        if (plainLayout == null) {
            plainLayout = new LinearLayout(this);
            plainLayout.setOrientation(LinearLayout.VERTICAL);
            plainLayout.setPadding(32, 32, 32, 32);
            ScrollView scrollView = new ScrollView(this);
            // The ScrollView lets long lists of added views scroll.
            scrollView.addView(plainLayout);
            setContentView(scrollView);
        }
        return plainLayout;
    }
}
