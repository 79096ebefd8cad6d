/*
 * Declares an empty marker annotation with no elements and default retention.
 */
package com.renranex.medicaltest.helper;

public @interface FromXML {
}
