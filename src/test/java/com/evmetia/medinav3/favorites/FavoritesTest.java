/*
 * Tests the favorites screen hosted in ContainerActivity. setUp fills the favorites manager with
 * three entries, open builds the screen and forces a RecyclerView layout, and rows reads the names
 * of the laid-out rows. The tests cover picking a favorite from the drawer, name search, and
 * swipe-to-delete with undo both in the full list and under a search, checking the rows and the
 * favorites JSON in shared preferences.
 */
package com.evmetia.medinav3.favorites;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.widget.EditText;
import android.widget.TextView;

import com.evmetia.medinav3.R;
import com.evmetia.medinav3.ui.MainDrawerActivity;
import com.evmetia.sdk.TestData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private ContainerActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() {
        FavoritesManager manager = FavoritesManager.getInstance();
        // Empties the list first so each test starts from exactly these three entries.
        manager.getFavorites().clear();
        // The entries are inserted as Radiology, Cardiology, pharmacy, yet the screen is expected
        // to show Cardiology, pharmacy, Radiology, which is alphabetical ignoring case.
        manager.insertFavorite(context, new Favorite("Radiology", "Floor 2"), 0);
        manager.insertFavorite(context, new Favorite("Cardiology", "Floor 1"), 1);
        manager.insertFavorite(context, new Favorite("pharmacy", "Floor 0"), 2);
    }

    private void open(Intent intent) {
        activity = Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
        list = activity.findViewById(R.id.recyclerFavorites);
        layout();
    }

    /**
     * Runs queued main-thread work, then measures and lays out the list by hand. Without a layout
     * pass the RecyclerView has no child views and rows() sees nothing. The 2000-pixel height
     * leaves room for all three rows.
     */
    private void layout() {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
    }

    /**
     * Reads only attached child views, so it reflects the rows as laid out, from top to bottom.
     */
    private List<String> rows() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.name_text_view)).getText().toString());
        }
        return names;
    }

    private void search(String text) {
        ((EditText) activity.findViewById(R.id.edtFavoritesSearch)).setText(text);
        layout();
    }

    @Test
    public void drawerOpensFavoritesAndGetsTheChosenOne() {
        ActivityController<MainDrawerActivity> drawer = Robolectric.buildActivity(MainDrawerActivity.class).setup();
        TestData.find(drawer.get().getWindow().getDecorView(), "Favorites").performClick();
        ShadowActivity.IntentForResult request = shadowOf(drawer.get()).getNextStartedActivityForResult();
        open(request.intent);
        assertEquals("Favorites", activity.getTitle());
        assertEquals(List.of("Cardiology", "pharmacy", "Radiology"), rows());
        assertEquals("Floor 1", ((TextView) list.getChildAt(0).findViewById(R.id.address_text_view)).getText());

        // Clicks the second row, pharmacy. The screen must finish and return it as the favorite
        // extra.
        list.getChildAt(1).findViewById(R.id.linear_container).performClick();
        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("pharmacy", ((Favorite) result.getSerializableExtra("favorite")).getName());
        // Hands the result back to the drawer, which must then show the chosen name.
        shadowOf(drawer.get()).receiveResult(request.intent, Activity.RESULT_OK, result);
        assertNotNull(TestData.find(drawer.get().getWindow().getDecorView(), "Chosen favorite: pharmacy"));
    }

    @Test
    public void searchFiltersByNameIgnoringCase() {
        open(new Intent(context, ContainerActivity.class));
        search("CARD");
        assertEquals(List.of("Cardiology"), rows());
        // Filtering on the worker thread leaves the shown list to publishResults.
        SearchFavoritesAdapter adapter = (SearchFavoritesAdapter) list.getAdapter();
        ((SearchFavoritesAdapter.FavoritesFilter) adapter.getFilter()).performFiltering("logy");
        // "logy" matches both Cardiology and Radiology, yet the count stays 1 from the CARD
        // search.
        assertEquals(1, adapter.getItemCount());
        // An empty query brings all three rows back.
        search("");
        assertEquals(3, rows().size());
    }

    @Test
    public void swipeRemovesAndUndoRestores() {
        open(new Intent(context, ContainerActivity.class));
        // Position 1 is pharmacy. onSwiped is called directly instead of simulating a touch.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(1);
        new RecyclerItemTouchHelper(0, ItemTouchHelper.LEFT, activity).onSwiped(holder, ItemTouchHelper.LEFT);
        layout();
        assertEquals(List.of("Cardiology", "Radiology"), rows());
        assertFalse(stored().contains("pharmacy"));

        // Removal shows a message naming the item, with an Undo action.
        assertNotNull(TestData.find(activity.getRootView(), "pharmacy removed"));
        TestData.find(activity.getRootView(), "Undo").performClick();
        layout();
        assertEquals(List.of("Cardiology", "pharmacy", "Radiology"), rows());
        assertTrue(stored().contains("pharmacy"));
    }

    @Test
    public void swipeUnderSearchNamesAndRestoresTheSwipedRow() {
        open(new Intent(context, ContainerActivity.class));
        search("PHARM");
        // Under the PHARM search pharmacy sits at adapter position 0, while position 0 of the full
        // list is Cardiology. The message and the undo must therefore follow the filtered row.
        new RecyclerItemTouchHelper(0, ItemTouchHelper.LEFT, activity).onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        layout();
        assertEquals(List.of(), rows());
        assertNotNull(TestData.find(activity.getRootView(), "pharmacy removed"));
        TestData.find(activity.getRootView(), "Undo").performClick();
        layout();
        assertEquals(List.of("pharmacy"), rows());
        // Parses the stored JSON to check that pharmacy is back between the other two.
        List<Favorite> restored = new Gson().fromJson(stored(), new TypeToken<List<Favorite>>(){}.getType());
        assertEquals(List.of("Cardiology", "pharmacy", "Radiology"), restored.stream().map(Favorite::getName).collect(Collectors.toList()));
    }

    /**
     * Idles first so any queued save has run, then returns the stored favorites JSON, or an empty
     * string when none is stored.
     */
    private String stored() {
        shadowOf(Looper.getMainLooper()).idle();
        return context.getSharedPreferences(context.getString(R.string.medinav_preference_file_key), Context.MODE_PRIVATE)
                .getString("favorites", "");
    }
}
