package com.renranex.medicaltest.model.about;

/**
 * The about_us misc item; itemValue holds the about HTML.
 */
public class AboutData extends HydraMember {
}
