package com.alreza.contentengine;

import com.alreza.IEngineListener;

/**
 * The interface to follow to become a webview listener for token results.
 */
public interface IContentEngineListener extends IEngineListener {

	/**
	 * Called when the webview is about to display - use it if you need to pause tasks not needed when in the foreground with the webview as your primary activity.
	 */
	public void webviewWillLoad();
	/**
	 * Called when the webview is about to dismiss - use it if you need to pause tasks not needed when in the foreground with the webview as your primary activity.
	 */
	public void webviewWillClose();
	/**
	 * Download callbacks for assets. identifier names the asset, and the second argument gives the
	 * file or path it belongs to.
	 */
	public void assetDownloadComplete(String identifier, String file);
	public void assetDownloadPending(String identifier, String path);
	public void assetDownloadFailed(String identifier, String path);
}
