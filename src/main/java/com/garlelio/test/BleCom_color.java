/*
 * Shared static state: node color strings keyed by own address, plus a root address.
 */
package com.garlelio.test;

import java.util.HashMap;
import java.util.Map;

public class BleCom_color {

	static Map<String, String> map = new HashMap<String, String>();

	public static String RootAddress = "";
}
