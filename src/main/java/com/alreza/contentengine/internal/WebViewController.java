package com.alreza.contentengine.internal;

import android.os.Handler;

import com.alreza.contentengine.ISWebViewFragment;

/**
 * The content engine's hold on an ISWebViewFragment: everything it asks of the web view goes to
 * the fragment's UI handler as a message, so it runs on the UI thread.
 */
public class WebViewController {
    private final ISWebViewFragment mFragment;
    private final Handler mHandler;

    public WebViewController(ISWebViewFragment fragment, Handler handler) {
        mFragment = fragment;
        mHandler = handler;
    }

    public void setDelegate(ContentEngine delegate) {
        mHandler.obtainMessage(ISWebViewFragment.msgTypeDelegate, delegate).sendToTarget();
    }

    /**
     * An action from a notification click is also kept by the fragment, which emits it again when
     * it resumes.
     */
    public void emit(String key, String value, String url, boolean fromClick) {
        ISWebViewFragment.WebAction action = new ISWebViewFragment.WebAction(key, value, url);
        if (fromClick)
            mFragment.notificationTriggersAction(action);
        mHandler.obtainMessage(ISWebViewFragment.msgTypeEmit, action).sendToTarget();
    }

    public boolean isOpen() {
        return mFragment.isOpen();
    }

    public void closeView() {
        mHandler.sendEmptyMessage(ISWebViewFragment.msgTypeCloseView);
    }
}
