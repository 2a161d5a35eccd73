package com.htc.sphere.data;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The {@code Entry} is a class that inherits {@link Extra}.
 */
public class Entry extends Extra {
	/**
	 * Make this field to primary key.
	 */
	@Target({ ElementType.FIELD })
	@Retention(RetentionPolicy.RUNTIME)
	public @interface PrimaryKey {
	}
}
