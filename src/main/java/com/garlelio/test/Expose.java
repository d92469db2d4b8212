package com.garlelio.test;

/**
 * With default CLASS retention, this annotation is not visible through runtime reflection.
 */
public @interface Expose {
}
