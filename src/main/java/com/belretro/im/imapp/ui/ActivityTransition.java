/*
 * Runtime-retained annotation for classes, carrying one int value that can be read through
 * reflection.
 */
package com.belretro.im.imapp.ui;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Activity跳转注解
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ActivityTransition {

    public int value();
}
