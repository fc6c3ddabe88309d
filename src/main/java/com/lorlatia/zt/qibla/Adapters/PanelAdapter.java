/*
 * Builds the drawer menu rows from a list of PanelItem entries, each inflated from drawer_row.
 * Binding fills a row's title and icon text and makes a tap report the item's own ID, not its
 * position, to the listener. The activity passed in must be a MainActivity, because binding casts
 * it to read the showDot flag that shows or hides a dot on the item with ID 13.
 */
package com.lorlatia.zt.qibla.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlatia.zt.qibla.Classes;
import com.lorlatia.zt.qibla.Classes.PanelItem;
import com.lorlatia.zt.qibla.Classes.PanelViewHolder;
import com.lorlatia.zt.qibla.MainActivity;
import com.lorlatia.zt.qibla.R;

import java.util.List;

public class PanelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Classes classes = new Classes();
    private List<PanelItem> mainItems;
    private OnPanelClickListener listener;
    private Activity activity;

    public interface OnPanelClickListener {
        void onItemClick(int menuId);
    }

    public PanelAdapter(Activity activity, List<PanelItem> mainItems, OnPanelClickListener listener) {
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
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.drawer_row, parent, false);
        // PanelViewHolder is an inner class of Classes, so it is created through the classes
        // instance.
        return classes.new PanelViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PanelViewHolder itemViewHolder = (PanelViewHolder) holder;
        if (position <= mainItems.size()) {
            final PanelItem item = mainItems.get(position);

            itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the item's ID, so the handler can choose the menu action wherever the
                    // item sits in the list.
                    listener.onItemClick(item.getID());
                }
            });

            itemViewHolder.text.setText(item.getTitle());
            itemViewHolder.icon.setVisibility(View.VISIBLE);
            // getIcon yields a string resource ID, and the icon is shown as the text of that
            // string.
            itemViewHolder.icon.setText(activity.getString(item.getIcon()));

            // The dot is also hidden explicitly in the other case, because a recycled holder may
            // still show it from an earlier bind.
            if (item.getID() == 13 && ((MainActivity) activity).showDot)
                itemViewHolder.dot.setVisibility(View.VISIBLE);
            else
                itemViewHolder.dot.setVisibility(View.GONE);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
