/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: the layout that
 * ViewUtils.inject sets on the annotated activity.
 */
package com.lidroid.xutils.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ContentView {
    int value();
}
