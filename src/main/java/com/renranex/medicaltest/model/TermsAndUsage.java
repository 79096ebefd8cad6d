package com.renranex.medicaltest.model;

import com.renranex.medicaltest.model.about.HydraMember;

/**
 * The terms misc item (GET miscs/2); itemValue holds the terms HTML.
 */
public class TermsAndUsage extends HydraMember {
}
