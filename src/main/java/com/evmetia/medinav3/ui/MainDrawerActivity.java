/*
 * Shows the initial target. When CONFIG_ENABLE_OPTION_FAVORITES is true, it also shows a button
 * that opens ContainerActivity for a result, and adds the chosen favorite's name as a new line.
 */
package com.evmetia.medinav3.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.favorites.ContainerActivity;
import com.evmetia.medinav3.favorites.Favorite;

/**
 * Main screen: shows the "initialTarget" it was opened with and, where favorites are enabled,
 * opens them.
 */
public class MainDrawerActivity extends BaseAppActivity {
    /**
     * Request code checked in onActivityResult to recognise the favorites result.
     */
    private static final int REQUEST_FAVORITE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Home");
        // If the extra is missing, this shows "null".
        addText("Initial target: " + getIntent().getStringExtra("initialTarget"));
        // BaseAppHelper puts false at init, so the button shows only if the app later sets the key
        // to true.
        if (App.config().getBoolean("CONFIG_ENABLE_OPTION_FAVORITES", false)) {
            addButton("Favorites", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(MainDrawerActivity.this, ContainerActivity.class);
                    intent.putExtra(ContainerActivity.getToolbarTitleTag(), "Favorites");
                    startActivityForResult(intent, REQUEST_FAVORITE);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling the picker gives a result other than RESULT_OK, so nothing is added.
        if (requestCode == REQUEST_FAVORITE && resultCode == RESULT_OK && data != null) {
            // The cast holds because ContainerActivity puts a Favorite under this key.
            addText("Chosen favorite: " + ((Favorite) data.getSerializableExtra("favorite")).getName());
        }
    }
}
