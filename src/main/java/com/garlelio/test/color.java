/*
 * Holds static state shared by all code: a map from device address to colour text, and a
 * RootAddress string.
 */
package com.garlelio.test;

import java.util.HashMap;
import java.util.Map;

public class color {
    static Map<String, String> map = new HashMap<>();
    public static String RootAddress = "";
}
