package com.renranex.medicaltest.interfaces;

/**
 * Delivers event of user changing locale
 */
public interface OnLocaleChanged {
	/**
	 * Delivered on language change
	 *
	 * @param language language to set
	 */
	void onLanguageChanged(String language);
}
