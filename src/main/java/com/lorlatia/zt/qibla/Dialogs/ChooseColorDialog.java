/*
 * Shows 25 color swatches and ticks the one whose index comes in the arguments. The user can move
 * the tick, and on validate the dialog dismisses itself and hands the chosen index to the listener
 * set through SetListener. Colors, view ids and the built button list are parallel lists matched
 * by index, so index k always means swatch k. onCreateView builds and wires the views, and
 * onResume sizes the window once it is showing.
 */
package com.lorlatia.zt.qibla.Dialogs;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.lorlatia.zt.qibla.Methods.Methods;
import com.lorlatia.zt.qibla.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChooseColorDialog extends DialogFragment {

    TextView validateBtn;
    TextView closeBtn;

    OnSetClickListener listener;

    /**
     * Background resources for the swatches, index-aligned with buttonids. The loops read indices
     * 0 to 24, so both lists need at least 25 entries.
     */
    List<Integer> colors = Arrays.asList(R.color.color1, R.color.color2, R.color.color3, R.color.color4, R.color.color5, R.color.color6, R.color.color7, R.color.color8, R.color.color9, R.color.color10, R.color.color11, R.color.color12, R.color.color13, R.color.color14, R.color.color15, R.color.color16, R.color.color17, R.color.color18, R.color.color19, R.color.color20, R.color.color21, R.color.color22, R.color.color23, R.color.color24, R.color.color25);
    /**
     * View ids follow swatch order, not their numeric suffix: entry 4 is color41, so the fifth
     * swatch gets colors.get(4).
     */
    List<Integer> buttonids = Arrays.asList(R.id.color1, R.id.color2, R.id.color3, R.id.color4, R.id.color41, R.id.color5, R.id.color6, R.id.color7, R.id.color8, R.id.color81, R.id.color9, R.id.color10, R.id.color11, R.id.color12, R.id.color121, R.id.color13, R.id.color14, R.id.color15, R.id.color16, R.id.color161, R.id.color17, R.id.color18, R.id.color19, R.id.color20, R.id.color201);
    List<TextView> buttons = new ArrayList<>();

    List<String> colorNames = Arrays.asList("1A237E", "00ffff", "29B6F6", "0288D1", "0033ff", "ff0000", "F48FB1", "EC407A", "de00ff", "5a00ff", "00ff33", "AED581", "8BC34A", "00BFA5", "004D40", "ffff00", "FFA726", "ff9900", "E65100", "BF360C", "37474F", "263238", "757575", "333333", "000000");

    Methods methods = new Methods();
    /**
     * Index of the ticked swatch, from 0 to 24, not a color value; this index is what onAccept
     * receives.
     */
    int selectedColor = 0;

    public ChooseColorDialog() {

    }

    /**
     * Stores the initial swatch index under "color"; onCreateView reads it back and defaults to 0.
     */
    public static ChooseColorDialog newInstance(int color) {
        ChooseColorDialog fragment = new ChooseColorDialog();
        Bundle args = new Bundle();
        args.putInt("color", color);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.choose_color_dialog, container, false);

        validateBtn = rootView.findViewById(R.id.setDialogBtn);
        closeBtn = rootView.findViewById(R.id.closeDialogBtn);

        // Title removal and the fade animation are set on the dialog window here, before the
        // inflated view is returned for the dialog to show.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.fade_animation;

        // onCreateView can run again for the same fragment, so the list is emptied first. This
        // keeps button k at index k instead of appending a second set.
        buttons.clear();
        for (int k = 0; k < 25; k++) {
            buttons.add(rootView.findViewById(buttonids.get(k)));
        }

        // An index outside 0 to 24 leaves every swatch unticked until the user taps one.
        selectedColor = getArguments().getInt("color", 0);

        for (int k = 0; k < 25; k++) {
            if (k == selectedColor) {
                buttons.get(k).setText(getString(R.string.tickIcon));
            }
            buttons.get(k).setBackgroundResource(colors.get(k));
            // The click lambda needs an effectively final copy of the loop index.
            int finalK = k;
            buttons.get(k).setOnClickListener(v -> {
                // Clearing all 25 labels before ticking the tapped one keeps exactly one tick
                // showing. For example, tapping swatch 7 while 3 is ticked blanks 3 and sets
                // selectedColor to 7.
                for (int l = 0; l < 25; l++) {
                    buttons.get(l).setText("");
                }
                buttons.get(finalK).setText(getString(R.string.tickIcon));
                selectedColor = finalK;
            });
        }

        // listener is called without a null check, so SetListener must be called before the user
        // can validate; closing sends nothing.
        validateBtn.setOnClickListener(v -> {
            dismiss();
            listener.onAccept(selectedColor);
        });

        closeBtn.setOnClickListener(v -> {
            dismiss();
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Size the dialog relative to the screen width; narrower on tablets
        Window window = getDialog().getWindow();
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // For example, a 1080 px wide screen gives 1058 px; on a tablet 1600 px wide the next
        // branch gives 800 px.
        int width = (int) (metrics.widthPixels * 0.98);

        if (methods.isTablet(getActivity())) {
            width = (int) (metrics.widthPixels * 0.50);
        }

        window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
    }

    public interface OnSetClickListener {
        void onAccept(int color);
    }

    public void SetListener(OnSetClickListener listener) {
        this.listener = listener;
    }

}
