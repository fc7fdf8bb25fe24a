/*
 * Shows a progress dialog while a database download runs, driven by the DatabaseProgressObserver
 * callbacks. Progress updates move the circular bar and close the dialog at 100 or above, and any
 * message closes it at once. Both callbacks do nothing until the view exists, because the progress
 * bar is only looked up in onViewCreated.
 */
package com.selbero.azimov.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.DatabaseProgressObserver;
import com.selbero.azimov.util.NetworkUtil;

/**
 * Dialog displayed while DB is being downloaded.
 *
 */
public class DatabaseDownloadDialogFragment extends DialogFragment implements DatabaseProgressObserver {

    private ProgressBar progressBar;

    @Override
    public void onMessage(String message) {
        if (getView() == null) {
            /**
             * Do not update view if hierarchy is not created.
             */
            return;
        }

        // The message text is never shown; receiving any message is enough to end the dialog.
        dismiss();

    }

    @Override
    public void onProgress(int progress) {
        // Guards against progress arriving before the view hierarchy exists, when progressBar has
        // not been looked up yet.
        if (getView() == null) {
            return;
        }
        progressBar.setProgress(progress);

        if (progress >= 100) {
            dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.discover_db_download_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressBar = (ProgressBar) view.findViewById(R.id.circular_progress);

        // When offline, the text becomes the offline notice and the bar is hidden. progressBar is
        // still assigned above, so later progress calls update a hidden bar.
        if (!NetworkUtil.isOnline()) {
            final TextView textView = (TextView) view.findViewById(R.id.discover_download_db_dialog_text);
            textView.setText(R.string.discover_db_download_dialog_text1_offline);
            view.findViewById(R.id.circular_progress).setVisibility(View.GONE);
        }
    }
}
