package com.garlelio.test;

public @interface BleCom_Expose {
}
