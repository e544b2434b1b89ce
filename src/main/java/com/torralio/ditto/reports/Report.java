package com.torralio.ditto.reports;

import com.torralio.ditto.glucose.GlucoseGraph;

/** The Trends report: the glucose log book and its statistics. */
public class Report extends GlucoseGraph {
}
