// Stand-in for the dhroid framework (net.duohuo.dhroid): a field that BaseActivity fills from the
// Intent extra of that name (left alone when the extra is absent).
package net.duohuo.dhroid.ioc.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InjectExtra {
	String name();
}
