/*
 * Marks a bean field for Solr mapping: its Solr name, mapping mode and an indexed flag.
 */
package br.com.lorvivik.metasolr.annotation;

import br.com.lorvivik.metasolr.enums.SolrFieldType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface SolrField {
	
	// An empty or blank name makes the handler use the Java field name.
	String name() default "";
	SolrFieldType type() default SolrFieldType.SIMPLE;
	boolean indexed() default false;
	
}
