/*
 * build appends each part in order, so a null part appends "null". removeSpaces strips only the
 * space character, not tabs or other whitespace.
 */
package com.zalralor.helpers;

/**
 * String helpers used for log text and link parsing.
 */
public class Strings {

	public static String build(String... parts) {
		StringBuilder sb = new StringBuilder();
		for (String part : parts) {
			sb.append(part);
		}
		return sb.toString();
	}

	public static String removeSpaces(String s) {
		return s.replace(" ", "");
	}
}
