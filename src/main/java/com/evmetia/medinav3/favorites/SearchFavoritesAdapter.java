/*
 * Shows favorites in their sorted order and narrows them by a case-insensitive name search. The
 * adapter keeps two references: allFavorites, the sorted list taken from FavoritesManager, and
 * favorites, the list on screen, which is the same object unless a search result is shown.
 * Removing and restoring tell FavoritesManager first, then change the shown list themselves only
 * when it is a separate filtered list. Positions passed in index the list on screen.
 */
package com.evmetia.medinav3.favorites;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evmetia.medinav3.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchFavoritesAdapter extends RecyclerView.Adapter<SearchFavoritesAdapter.ViewHolder> implements Filterable {

    private final Context context;
    private final FavoritesManager favoritesManager;
    private  final List<Favorite> allFavorites;
    private List<Favorite> favorites;
    private OnItemClickListener onItemClickListener;

    SearchFavoritesAdapter(Context context) {
        this.context = context;
        favoritesManager = FavoritesManager.getInstance();
        favorites = favoritesManager.getFavorites();
        // Sorts in place by Favorite's own ordering; the binary search in restoreItem relies on
        // this order.
        Collections.sort(favorites);
        // allFavorites refers to the same list object as favorites, not a separate copy. It is the
        // list that filtering restarts from.
        allFavorites = favorites;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(R.layout.item_search_favorites_fragment, parent, false);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Reads from the shown list, so under a search positions are those of the filtered rows.
        holder.nameTextView.setText(favorites.get(position).getName());
        holder.addressTextView.setText(favorites.get(position).getAddress());

    }

    @Override
    public int getItemCount() {
        return favorites.size();
    }

    @Override
    public Filter getFilter() {
        // Each call makes a new filter with its own result list.
        return new FavoritesFilter();
    }

    /**
     * The favorite shown at that position, in the filtered list while a search is shown.
     */
    Favorite getFavorite(int position) {
        return favorites.get(position);
    }

    void removeFavorite(int position) {
        // The favorite is read before any local change, so position still names the swiped row
        // when the manager is told.
        favoritesManager.removeFavorite(context, favorites.get(position));
        // While a search is shown, the row also leaves the filtered list.
        if (favorites != allFavorites) {
            favorites.remove(position);
        }
        notifyItemRemoved(position);
    }

    /**
     * position is an index into the adapter's list. Under a search it indexes the filtered list,
     * so the manager's full sorted list gets the favorite back at its sorted place.
     */
    void restoreItem(Favorite favoriteItem, int position) {
        // Example under a search: allFavorites holds A, C, D and B is restored; binarySearch
        // returns -2, and -(-2) - 1 = 1 puts B between A and C. A found item keeps its index.
        // Without a search, the given position is used as is.
        int fullPosition = favorites == allFavorites ? position : Collections.binarySearch(allFavorites, favoriteItem);
        favoritesManager.insertFavorite(context, favoriteItem, fullPosition < 0 ? -fullPosition - 1 : fullPosition);
        if (favorites != allFavorites) {
            favorites.add(position, favoriteItem);
        }
        // Notified at the position in the shown list, where the row sat on screen.
        notifyItemInserted(position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    class FavoritesFilter extends Filter {
        List<Favorite> result = new ArrayList<>();

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Filtering restarts from the full sorted list each time, rather than narrowing the
            // previous filter result. The shown list changes only in publishResults.
            String filterString = constraint.toString();
            if (TextUtils.isEmpty(filterString)) {
                // An empty search shows the full list object itself, not a copy.
                result = allFavorites;
            } else {
                for (Favorite favorite : allFavorites) {
                    // Matches a substring of the name only, ignoring case; the address is not
                    // searched.
                    if (favorite.getName().toLowerCase().contains(filterString.toLowerCase())) {
                        result.add(favorite);
                    }
                }
            }

            FilterResults filterResult = new FilterResults();
            filterResult.values = result;

            return filterResult;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Installs the list this filter built; results.values refers to that same list.
            favorites = result;
            notifyDataSetChanged();
        }
    }


    public interface OnItemClickListener {
        void onItemSelected(Favorite favorite);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView nameTextView;
        private final TextView addressTextView;
        private final LinearLayout containerLinear;

        ViewHolder(View itemView) {
            super(itemView);
            nameTextView = itemView.findViewById(R.id.name_text_view);
            addressTextView = itemView.findViewById(R.id.address_text_view);
            containerLinear = itemView.findViewById(R.id.linear_container);
            containerLinear.setOnClickListener(this);
        }

        /**
         * The swipe helper moves and draws only this container.
         */
        View getForegroundView() {
            return containerLinear;
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.linear_container) {
                if (onItemClickListener != null) {
                    int position = getAdapterPosition();
                    // getAdapterPosition gives NO_POSITION while the row is being removed or
                    // rebound, and a tap at that moment is ignored.
                    if (position != RecyclerView.NO_POSITION) {
                        onItemClickListener.onItemSelected(favorites.get(position));
                    }
                }
            }
        }
    }

}
