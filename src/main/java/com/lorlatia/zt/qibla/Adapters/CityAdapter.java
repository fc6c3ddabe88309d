/*
 * Shows a list of City entries as single-choice rows in a RecyclerView, each row inflated from
 * city_row and showing the city name. Tapping a row stores its index in mSelectedPosition, passes
 * that index to the caller's listener, and rebinds every row. On that rebind, onBindViewHolder
 * paints the chosen row with the theme's light background and all other rows with the normal
 * background.
 */
package com.lorlatia.zt.qibla.Adapters;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlatia.zt.qibla.Classes;
import com.lorlatia.zt.qibla.Classes.City;
import com.lorlatia.zt.qibla.Classes.CityViewHolder;
import com.lorlatia.zt.qibla.Methods.Methods;
import com.lorlatia.zt.qibla.R;

import java.util.List;

public class CityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Classes classes = new Classes();
    private Methods methods = new Methods();
    private List<City> mainItems;
    /**
     * Index of the highlighted row; -1 means nothing is selected, since no bound position can
     * equal it.
     */
    public int mSelectedPosition = -1;
    private OnItemClickListener listener;
    private Activity activity;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public CityAdapter(Activity activity, List<City> mainItems, OnItemClickListener listener) {
        this.mainItems = mainItems;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return mainItems.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.city_row, parent, false);
        // CityViewHolder is an inner class of Classes, so creating one needs the enclosing
        // instance held in the classes field.
        return classes.new CityViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        CityViewHolder itemViewHolder = (CityViewHolder) holder;
        final City city = mainItems.get(position);

        itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the row that is already selected does nothing, so the listener fires
                // only when the selection changes.
                if (mSelectedPosition != position) {
                    mSelectedPosition = position;
                    listener.onItemClick(position);
                    // Rebinds every row so the previously selected row loses its highlight; the
                    // position used above is the one captured when this row was bound.
                    notifyDataSetChanged();
                }
            }
        });

        itemViewHolder.name.setText(city.getCity());

        // Both branches read one color from the activity's theme attribute and fall back to white
        // if the theme gives no color for it.
        if (position == mSelectedPosition) {
            int[] attrs = new int[]{R.attr.backgroundColorLight};
            TypedArray ta = activity.obtainStyledAttributes(attrs);
            int selectedBackground = ta.getColor(0, Color.WHITE);

            itemViewHolder.itemView.setBackgroundColor(selectedBackground);
        } else {
            int[] attrs = new int[]{R.attr.backgroundColor};
            TypedArray ta = activity.obtainStyledAttributes(attrs);
            int NotSelectedBackground = ta.getColor(0, Color.WHITE);

            itemViewHolder.itemView.setBackgroundColor(NotSelectedBackground);
        }
    }

    @Override
    public long getItemId(int position) {
        // Uses the row index as the item ID.
        return position;
    }
}
