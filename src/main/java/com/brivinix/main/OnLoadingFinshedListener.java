/*
 * Receives each update from DFHProgressLoadingView: whether it reached 100, the clamped value and
 * that view's width field.
 */
package com.brivinix.main;

interface OnLoadingFinshedListener {
    void onLoadingFinshedListener(Boolean isFinish, int progress, int maxWidth);
}
