/*
 * A lazily created singleton that holds the favorites in memory. The list is loaded once from the
 * preferences JSON on the first getInstance and rewritten in full after each remove or insert.
 * Changes made directly to the returned list reach storage only at the next call to one of these
 * two methods.
 */
package com.evmetia.medinav3.favorites;

import android.content.Context;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.R;
import com.evmetia.medinav3.utils.JsonUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the user's favorites, stored in SharedPreferences as JSON.
 */
public class FavoritesManager {
    private static final String PREF_FAVORITES = "favorites";
    private static FavoritesManager instance;

    private final List<Favorite> favorites = new ArrayList<>();

    private FavoritesManager(Context context) {
        // Uses the same preferences file as BaseAppHelper, under its own key.
        String json = context.getSharedPreferences(context.getString(R.string.medinav_preference_file_key), Context.MODE_PRIVATE)
                .getString(PREF_FAVORITES, null);
        if (json != null) {
            // Parsed with JsonUtils' snake-case Gson.
            favorites.addAll(JsonUtils.jsonToObject(new TypeToken<List<Favorite>>(){}, json));
        }
    }

    /**
     * synchronized, so two first calls at once still build only one instance. Needs App.init to
     * have run.
     */
    public static synchronized FavoritesManager getInstance() {
        if (instance == null) {
            instance = new FavoritesManager(App.get());
        }
        return instance;
    }

    /**
     * Returns the manager's own list: changes to it are the favorites' changes.
     */
    public List<Favorite> getFavorites() {
        return favorites;
    }

    public void removeFavorite(Context context, Favorite favorite) {
        // Removes the first equal element. Favorite declares no equals here, so matching is by
        // identity.
        favorites.remove(favorite);
        save(context);
    }

    public void insertFavorite(Context context, Favorite favorite, int position) {
        // The position must be from 0 to size inclusive, or add throws IndexOutOfBoundsException.
        favorites.add(position, favorite);
        save(context);
    }

    private void save(Context context) {
        context.getSharedPreferences(context.getString(R.string.medinav_preference_file_key), Context.MODE_PRIVATE)
                .edit().putString(PREF_FAVORITES, new Gson().toJson(favorites)).apply();
    }
}
