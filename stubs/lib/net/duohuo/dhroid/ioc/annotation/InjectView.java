// Stand-in for the dhroid framework (net.duohuo.dhroid): a view field that BaseActivity fills after
// setContentView, with the names of its click / item-click handler methods on the activity.
package net.duohuo.dhroid.ioc.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InjectView {
	int id();

	/** Handler {@code name(View)} or {@code name()}. */
	String click() default "";

	/** Handler {@code name(AdapterView<?>, View, int, long)}. */
	String itemClick() default "";
}
