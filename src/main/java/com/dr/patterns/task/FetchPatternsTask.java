/*
 * Loads a page of patterns in the background for the activity's search query and start index,
 * showing a loading dialog meanwhile. On success it passes the total and the page to the activity
 * with a search or random view state and sets the window title. On failure it shows a toast. The
 * activity is held weakly, and its fetching flag is cleared on completion or cancellation.
 */
package com.dr.patterns.task;

import android.os.AsyncTask;

import com.dr.patterns.PatternLoversAdapter;
import com.dr.patterns.PatternsActivity;
import com.dr.patterns.util.Constants;
import com.dr.patterns.util.LogUtil;

import java.lang.ref.WeakReference;

public class FetchPatternsTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = FetchPatternsTask.class.getSimpleName();

    private WeakReference<PatternsActivity> activity;

    private PatternLoversAdapter pla;

    public FetchPatternsTask(final PatternsActivity activity) {
        this.activity = new WeakReference<PatternsActivity>(activity);
    }

    @Override
    protected void onPreExecute() {
        activity.get().showDialog(Constants.DIALOG_LOADING);
    }

    @Override
    public Boolean doInBackground(final Void... params) {
        LogUtil.i(TAG, "Fetching data");
        // Any exception while loading yields false, which onPostExecute turns into an error toast.
        Boolean ret = null;
        try {
            pla = new PatternLoversAdapter();
            pla.loadPatterns(activity.get().getSearchQuery(), activity.get().getIndex());
            ret = true;
        } catch (final Exception e) {
            LogUtil.e(TAG, "Unable to retrieve patterns", e);
            ret = false;
        }
        return ret;
    }

    @Override
    protected void onCancelled() {
        activity.get().removeDialog(Constants.DIALOG_LOADING);
        activity.get().setFetchingData(false);
    }

    @Override
    protected void onPostExecute(final Boolean fetched) {
        // The dialog and the fetching flag are reset before the cancel check, so they are cleared
        // even when the task was cancelled.
        activity.get().removeDialog(Constants.DIALOG_LOADING);
        activity.get().setFetchingData(false);

        if (!isCancelled()) {
            PatternsActivity.VIEW_STATE viewState;
            String title = "Pattern Wallpapers";
            if (fetched) {
                if (activity.get().getSearchQuery() != null) {
                    viewState = PatternsActivity.VIEW_STATE.VIEW_SEARCH;
                    // With index 0, 20 patterns loaded and 150 in total for "red", the title
                    // reads: 150 matches for "red" (1-20).
                    title = pla.getTotalResults() + " matches for \"" + activity.get().getSearchQuery() + "\" (" +
                            (activity.get().getIndex() + 1) + "-" + (activity.get().getIndex() + pla.getPatterns().size()) + ")";

                } else {
                    viewState = PatternsActivity.VIEW_STATE.VIEW_RANDOM;
                }
                activity.get().onDataFetched(pla.getTotalResults(), pla.getPatterns(), viewState);
            } else {
                activity.get().showToastMessage("Unable to retrieve patterns. ColourLovers not responding.");
            }
            activity.get().setTitle(title);
        }

        pla = null;
    }
}
