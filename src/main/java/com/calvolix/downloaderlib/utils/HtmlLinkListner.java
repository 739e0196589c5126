/*
 * Callbacks for a found link, a download error, or a background download start.
 */
package com.calvolix.downloaderlib.utils;

public interface HtmlLinkListner {

	void onHtmlLink(String inLink);
	void onDownloadError(String inError);
	void onDownloadBgDownloadStarted();
}
