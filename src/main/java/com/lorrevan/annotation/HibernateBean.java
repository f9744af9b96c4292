package com.lorrevan.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * If a class is a HibernateBean, then the Findbugs analysis disables the following rules for that class:
 * <ul>
 * <li>EI_EXPOSE_REP, EI_EXPOSE_REP2, MS_EXPOSE_REP</li>
 * <li>NP_BOOLEAN_RETURN_NULL, NP_METHOD_RETURN_RELATIONSHIP_MISMATCH, SKIPPED_NULLABLE_PARAM</li>
 * <li>AT_STALE_THREAD_WRITE_OF_PRIMITIVE</li>
 * <li>OBJECT_MODEL_GETTER, OBJECT_MODEL_BAD_GETTER</li>
 * </ul>
 *
 */
@Documented
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.CLASS)
public @interface HibernateBean {
	//nothing - just a marker
}
