/*
 * Marks an Activity field for ComponentInitializer; the value -1 means look the id up by field
 * name.
 */
package org.obnotra.util.initializer;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(value=ElementType.FIELD)
public @interface ViewId
{
	int value() default -1;
}
