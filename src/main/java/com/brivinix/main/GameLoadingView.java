/*
 * Forwards progress events to a LoadingView, truncating float percentages to int (42.9 shows as
 * 42). A successful package update switches it to the looping animation. Every call is skipped
 * when no LoadingView was given.
 */
package com.brivinix.main;

import android.content.Context;
import android.widget.FrameLayout;

public class GameLoadingView extends FrameLayout {
    private LoadingView m_pLoadingView;

    public GameLoadingView(Context context, LoadingView loadView) {
        super(context);

        m_pLoadingView = loadView;
    }

    public void onProgress(float progress) {
        if (m_pLoadingView != null)
            m_pLoadingView.setProgress((int) progress);
    }

    public void onGameZipUpdateProgress(float progress) {
        if (m_pLoadingView != null)
            m_pLoadingView.setProgress((int) progress);
    }

    public void onGameZipUpdateSuccess() {
        if (m_pLoadingView != null)
            m_pLoadingView.startProgress();
    }

    public void onGameZipUpdateError() {
    }
}
