/*
 * Fetches one category's apps with an HttpGetRequest and shows each app as a white row of name and
 * text. Tapping a row starts an ACTION_VIEW intent on that app's link. The request URL is
 * R.string.apps_api plus the category argument, and R.string.app_id is passed as the second
 * execute argument. The list stays empty until the response arrives, and a response that fails to
 * parse leaves it empty.
 */
package com.lorlatia.zt.recommendation;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlatia.methods.HttpGetRequest;
import com.lorlatia.zt.qibla.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The apps of one category (arguments category and name); a tap opens the app's link.
 */
public class AppListFragment extends Fragment {

    RecyclerView itemList;
    TextView backBtn;
    Recommend.BackListener backListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.app_list_fragment, container, false);
        itemList = rootView.findViewById(R.id.itemList);
        backBtn = rootView.findViewById(R.id.backBtn);
        itemList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // getArguments() is dereferenced here and again for the request, so the fragment must be
        // created with a Bundle holding name and category.
        backBtn.setText(getArguments().getString("name", ""));
        backBtn.setOnClickListener(v -> {
            if (backListener != null)
                backListener.onBack();
        });

        new HttpGetRequest(getActivity(), json -> {
            // Skips a response that arrives after the view was destroyed, so no adapter is set on
            // a discarded list.
            if (getView() == null)
                return;
            try {
                JSONArray data = new JSONObject(json).getJSONArray("data");
                // links is filled in step with rows, so index i of both belongs to the same app
                // and a tapped position picks the right link.
                final List<String> links = new ArrayList<>();
                List<String[]> rows = new ArrayList<>();
                // An entry missing name, text or link throws JSONException, which abandons the
                // whole list, not just that entry.
                for (int i = 0; i < data.length(); i++) {
                    JSONObject app = data.getJSONObject(i);
                    rows.add(new String[]{app.getString("name"), app.getString("text")});
                    links.add(app.getString("link"));
                }
                itemList.setAdapter(new AppAdapter(rows, ContextCompat.getColor(requireContext(), R.color.white), 1f,
                        position -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(links.get(position))))));
            } catch (JSONException ignored) {
            }
        }).execute(getString(R.string.apps_api) + "list?category=" + getArguments().getInt("category"), getString(R.string.app_id));
        return rootView;
    }

    public void SetBackListener(Recommend.BackListener listener) {
        this.backListener = listener;
    }
}
