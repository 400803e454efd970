/*
 * Stand-in for the xUtils 2 library (com.lidroid.xutils), written from the app's own calls:
 * @ViewInject(R.id.x) on an Activity field; ViewUtils.inject fills it with findViewById.
 */
package com.lidroid.xutils.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
	int value();
}
