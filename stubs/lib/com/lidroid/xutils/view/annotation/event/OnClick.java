/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: the view ids whose clicks
 * ViewUtils.inject sends to the annotated method.
 */
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnClick {
    int[] value();
}
