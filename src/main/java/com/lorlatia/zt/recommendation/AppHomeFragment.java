/*
 * Shows the category list supplied through SetData as rows of name and app count. A tapped row
 * reports its category id and name to the click listener, and the back button reports to the back
 * listener. Data may arrive before or after the view exists. SetData stores it and redraws only
 * once itemList is set, and onCreateView draws whatever was stored by then, which is an empty list
 * if nothing was.
 */
package com.lorlatia.zt.recommendation;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlatia.zt.qibla.Methods.Methods;
import com.lorlatia.zt.qibla.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The maker's app categories, this app's own first. Arguments: token, negate (dark text on a
 * light background) and alpha (of each row's second line). Opening it marks the server's newest
 * date as seen.
 */
public class AppHomeFragment extends Fragment {

    RecyclerView itemList;
    TextView backBtn;
    Methods methods = new Methods();

    /**
     * Id of the category moved to the top of the list. With the default 0, no category is promoted
     * unless one has id 0.
     */
    int myCategory = 0;
    List<Recommend.AppCategory> categories = new ArrayList<>();
    /**
     * When true, a fixed suffix is appended to the back button's label.
     */
    boolean showDot = false;
    Recommend.BackListener backListener;
    Recommend.ListClickListener clickListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.app_list_fragment, container, false);
        itemList = rootView.findViewById(R.id.itemList);
        backBtn = rootView.findViewById(R.id.backBtn);
        itemList.setLayoutManager(new LinearLayoutManager(getActivity()));

        backBtn.setOnClickListener(v -> {
            if (backListener != null)
                backListener.onBack();
        });

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Copies the stored latest date over the seen date, so a later check in
        // Recommend.CheckDate compares the server's date against the one reported when the list
        // was opened.
        preferences.edit().putString("RECOMMEND_SEEN", preferences.getString("RECOMMEND_LATEST", "")).apply();

        UpdateList();
        return rootView;
    }

    public void SetData(int myCategory, List<Recommend.AppCategory> categories, boolean showDot) {
        this.myCategory = myCategory;
        this.categories = categories;
        this.showDot = showDot;
        if (itemList != null)
            UpdateList();
    }

    public void SetBackListener(Recommend.BackListener listener) {
        this.backListener = listener;
    }

    public void SetClickListener(Recommend.ListClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Needs backBtn and itemList, so it runs only once onCreateView has set them; SetData checks
     * for this before calling it.
     */
    void UpdateList() {
        backBtn.setText(showDot ? getString(R.string.other_apps) + " (جدید)" : getString(R.string.other_apps));
        final List<Recommend.AppCategory> ordered = new ArrayList<>();
        for (Recommend.AppCategory category : categories) {
            // A category whose id matches myCategory is inserted at index 0, and the others keep
            // their order. For example, ids 3, 5, 7 with myCategory 5 give 5, 3, 7. If several
            // match, the last one ends up first.
            if (category.getId() == myCategory)
                ordered.add(0, category);
            else
                ordered.add(category);
        }
        List<String[]> rows = new ArrayList<>();
        // Each row is the category name plus its count, passed through Methods.ReplaceNumber and
        // followed by a fixed word.
        for (Recommend.AppCategory category : ordered)
            rows.add(new String[]{category.getName(), methods.ReplaceNumber(String.valueOf(category.getCount())) + " برنامه"});

        // Arguments are optional. Without them, text is white and the second line is fully opaque.
        boolean negate = getArguments() != null && getArguments().getBoolean("negate", false);
        float alpha = getArguments() != null ? getArguments().getFloat("alpha", 1f) : 1f;
        int textColor = ContextCompat.getColor(requireContext(), negate ? R.color.darkText : R.color.white);
        // The click lambda captures ordered, the same list the rows were built from, so a row's
        // position indexes its matching category.
        itemList.setAdapter(new AppAdapter(rows, textColor, alpha, position -> {
            if (clickListener != null)
                clickListener.onClick(ordered.get(position).getId(), ordered.get(position).getName());
        }));
    }
}
