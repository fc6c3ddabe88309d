/*
 * Builds a titleless two-button dialog whose four texts are written to the arguments Bundle by
 * newInstance and read back under the same keys in onCreateView. Because the texts live in the
 * Bundle, they survive the fragment being re-created by the framework. Each button dismisses the
 * dialog and then calls the matching listener method.
 */
package com.lorlatia.zt.qibla.Dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.lorlatia.zt.qibla.R;

/**
 * A question with two answers. Both buttons close the dialog, then report through
 * OnSetClickListener, which must be set before it is shown.
 */
public class ConsentDialog extends DialogFragment {

    /**
     * Not stored in the Bundle, so a dialog the framework re-creates has a null listener until
     * SetListener is called again.
     */
    OnSetClickListener listener;

    /**
     * The framework re-creates fragments through this no-argument constructor, which is why the
     * texts travel in the arguments rather than constructor parameters.
     */
    public ConsentDialog() {

    }

    public static ConsentDialog newInstance(String title, String text, String acceptText, String rejectText) {
        ConsentDialog fragment = new ConsentDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("text", text);
        args.putString("accept", acceptText);
        args.putString("reject", rejectText);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.consent_dialog, container, false);

        // Removes the window's title bar so only the inflated layout is shown.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // The fade style supplies the animations for the window appearing and going away.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.fade_animation;

        ((TextView) rootView.findViewById(R.id.dialogTitle)).setText(getArguments().getString("title"));
        ((TextView) rootView.findViewById(R.id.dialogText)).setText(getArguments().getString("text"));
        TextView acceptBtn = rootView.findViewById(R.id.acceptBtn);
        TextView rejectBtn = rootView.findViewById(R.id.rejectBtn);
        acceptBtn.setText(getArguments().getString("accept"));
        rejectBtn.setText(getArguments().getString("reject"));

        acceptBtn.setOnClickListener(v -> {
            // dismiss comes before the callback, so anything the listener opens appears after this
            // dialog has started closing.
            dismiss();
            listener.onAccept();
        });
        rejectBtn.setOnClickListener(v -> {
            dismiss();
            listener.onReject();
        });

        return rootView;
    }

    public interface OnSetClickListener {
        void onAccept();

        void onReject();
    }

    public void SetListener(OnSetClickListener listener) {
        this.listener = listener;
    }
}
