package com.renranex.medicaltest.interfaces;

/**
 * Listeners returns data load result
 */
public interface DataLoadListener {
	/**
	 * Invoked when data load is finished successfully
	 */
	void onDataLoaded();

	/**
	 * Invoked when error occurs during the data loading
	 */
	void onDataLoadFailed();
}
