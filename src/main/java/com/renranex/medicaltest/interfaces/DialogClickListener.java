package com.renranex.medicaltest.interfaces;

/**
 * Callbacks for alert dialog buttons. fragmentTag identifies which dialog was clicked.
 */
public interface DialogClickListener {
	/**
	 * Delivers event on positive button click
	 */
	void onAlertPositiveClicked(int fragmentTag);

	/**
	 * Delivers event on negative button click
	 */
	void onAlertNegativeClicked(int fragmentTag);
}
