package com.dataeye;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the DataEye analytics agent: it prints each error report and keeps it. */
public class DCAgent {
	/** Each report as {errorId, message}, oldest first. */
	public static final List<String[]> reports = new ArrayList<String[]>();

	public static void reportError(String errorId, String message) {
		reports.add(new String[] { errorId, message });
		System.out.println("DCAgent.reportError " + errorId + ": " + message);
	}
}
