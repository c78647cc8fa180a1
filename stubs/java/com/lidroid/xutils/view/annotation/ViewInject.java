// Stand-in for xUtils' @ViewInject (in-house fork): the view id, or ids for an array field, that
// ViewUtils.inject looks up into the field.
package com.lidroid.xutils.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
    int[] value();
}
