package com.garlelio.test;

/**
 * Holds one name. With class retention, reflection cannot read it.
 */
public @interface BleCom_SerializedName {
	public String value();
}
