package com.renranex.medicaltest.interfaces;

/**
 * When the host activity implements this, the fragment shows the menu button.
 */
public interface OnNavigationMenuSelected {
	/** Delivers event of selected navigation menu action */
	void onNavigationMenuSelected();
}
