/*
 * Mapping modes that decide how a bean field becomes Solr fields.
 */
package br.com.lorvivik.metasolr.enums;

public enum SolrFieldType {
	
	SIMPLE,
	NESTED,
	INDEXED,
	MAPPED
	
}
