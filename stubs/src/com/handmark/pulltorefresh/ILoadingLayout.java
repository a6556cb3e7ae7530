// Replacement for the handmark pull-to-refresh library (not served by any registry): the label
// setters of the row shown while pulling or refreshing.
package com.handmark.pulltorefresh;

public interface ILoadingLayout {

	/** Text shown while the user pulls, before the refresh starts. */
	void setPullLabel(CharSequence pullLabel);
}
