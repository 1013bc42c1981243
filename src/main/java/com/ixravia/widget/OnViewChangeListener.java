/*
 * Callback of MyScrollLayout.snapToScreen, given the clamped index of the page being scrolled to.
 */
package com.ixravia.widget;

/**
 * MyScrollLayout 翻页回调
 */
public interface OnViewChangeListener {
	void OnViewChange(int view);
}
