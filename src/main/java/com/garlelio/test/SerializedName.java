package com.garlelio.test;

/**
 * BleLedDeviceNode imports Gson's annotation of this name, which shadows this one.
 */
public @interface SerializedName {
	
    String value();
}
