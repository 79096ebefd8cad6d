/*
 * Two callbacks, each given an int position: one to begin a test, one to begin analysis.
 */
package com.renranex.medicaltest.interfaces;

public interface OnTestListener {
	void onBeginTest(int position);

	void onBeginAnalyze(int position);
}
