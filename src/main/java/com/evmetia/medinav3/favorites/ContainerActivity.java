/*
 * Lists the favorites through an adapter and narrows the list as the user types. A left swipe
 * removes a row and shows a Snackbar whose Undo puts it back at the same position. Choosing a row
 * finishes the screen with RESULT_OK and the Favorite under "favorite". The caller sets the title
 * through the toolbar-title extra.
 */
package com.evmetia.medinav3.favorites;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.evmetia.medinav3.R;
import com.evmetia.medinav3.ui.BaseAppActivity;

/**
 * The favorites screen: search by name, swipe left to remove (with Undo), and choose one, which
 * is returned as the result under "favorite".
 */
public class ContainerActivity extends BaseAppActivity implements RecyclerItemTouchHelper.RecyclerItemTouchHelperListener {
    /**
     * These extra keys are exposed through the static getters so that other screens, such as
     * WebViewActivity, use the same names.
     */
    private static final String BUNDLE_TAG = "bundle";
    private static final String TOOLBAR_TITLE_TAG = "toolbarTitle";

    private SearchFavoritesAdapter adapter;

    public static String getBundleTag() {
        return BUNDLE_TAG;
    }

    public static String getToolbarTitleTag() {
        return TOOLBAR_TITLE_TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites);
        // If the extra is missing, the title is null.
        setTitle(getIntent().getStringExtra(TOOLBAR_TITLE_TAG));

        adapter = new SearchFavoritesAdapter(this);
        // Selecting a row ends the screen. The Favorite can travel in the result Intent because it
        // is Serializable.
        adapter.setOnItemClickListener(new SearchFavoritesAdapter.OnItemClickListener() {
            @Override
            public void onItemSelected(Favorite favorite) {
                setResult(RESULT_OK, new Intent().putExtra("favorite", favorite));
                finish();
            }
        });

        RecyclerView recyclerView = findViewById(R.id.recyclerFavorites);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // Drag directions 0 and swipe direction LEFT mean rows can't be reordered, only swiped
        // left. Each swipe calls onSwiped on this activity.
        new ItemTouchHelper(new RecyclerItemTouchHelper(0, ItemTouchHelper.LEFT, this)).attachToRecyclerView(recyclerView);

        EditText search = findViewById(R.id.edtFavoritesSearch);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change re-runs the adapter's filter with the whole current text, not just
                // the changed characters.
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, final int position) {
        // The favorite is read before removal so that the Undo closure still holds it after its
        // row is gone.
        final Favorite favorite = adapter.getFavorite(position);
        adapter.removeFavorite(position);

        Snackbar.make(getRootView(), favorite.getName() + " removed", Snackbar.LENGTH_LONG)
                .setAction("Undo", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reinserts at the index captured when the swipe happened.
                        adapter.restoreItem(favorite, position);
                    }
                })
                .show();
    }
}
