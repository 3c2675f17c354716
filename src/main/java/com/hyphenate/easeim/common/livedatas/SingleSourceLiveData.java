/*
 * Forwards the values of whichever LiveData was set last, and listens to it only while this
 * LiveData has active observers.
 */
package com.hyphenate.easeim.common.livedatas;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

/** A LiveData that passes on the values of one source at a time; setSource swaps the source, so only the latest is heard. */
public class SingleSourceLiveData<T> extends MutableLiveData<T> {
    private LiveData<T> lastSource;
    /**
     * A single observer instance, so the same reference can later be removed from the old source.
     */
    private final Observer<T> observer = this::setValue;

    public void setSource(LiveData<T> source) {
        if (lastSource == source) return;
        if (lastSource != null) lastSource.removeObserver(observer);
        lastSource = source;
        // With no active observers the source is only stored, and onActive subscribes to it later.
        if (hasActiveObservers() && source != null) source.observeForever(observer);
    }

    @Override
    protected void onActive() {
        super.onActive();
        if (lastSource != null) lastSource.observeForever(observer);
    }

    @Override
    protected void onInactive() {
        super.onInactive();
        if (lastSource != null) lastSource.removeObserver(observer);
    }
}
