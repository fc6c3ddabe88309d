/*
 * Binds a list of two-string rows to inflated app_row views. Element 0 goes into the name view and
 * element 1 into the text view; both take one colour, and only the second line is faded by the
 * given alpha. A tap reports the row's current adapter position to OnRowClick, and the caller maps
 * that index back to its own data.
 */
package com.lorlatia.zt.recommendation;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlatia.zt.qibla.R;

import java.util.List;

/**
 * Rows of a title and a line of text, for the category list and the app list.
 */
class AppAdapter extends RecyclerView.Adapter<AppAdapter.Holder> {

    interface OnRowClick {
        void onClick(int position);
    }

    /**
     * Kept by reference, not copied. Only indices 0 and 1 of each array are read, so every array
     * needs at least two elements.
     */
    private final List<String[]> rows;
    private final OnRowClick listener;
    private final int textColor;
    private final float alpha;

    AppAdapter(List<String[]> rows, int textColor, float alpha, OnRowClick listener) {
        this.rows = rows;
        this.textColor = textColor;
        this.alpha = alpha;
        this.listener = listener;
    }

    static class Holder extends RecyclerView.ViewHolder {
        TextView name;
        TextView text;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
            text = view.findViewById(R.id.text);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.app_row, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.name.setText(rows.get(position)[0]);
        holder.text.setText(rows.get(position)[1]);
        holder.name.setTextColor(textColor);
        holder.text.setTextColor(textColor);
        holder.text.setAlpha(alpha);
        // The position is read when the tap happens, not when the row is bound, so a holder reused
        // for another row reports its new index.
        holder.itemView.setOnClickListener(v -> listener.onClick(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }
}
