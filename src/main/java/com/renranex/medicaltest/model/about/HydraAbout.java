package com.renranex.medicaltest.model.about;

/**
 * Element type of FaqAdpter's unused hydraAbouts list; it has no members.
 */
public class HydraAbout {
}
