package br.com.lorvivik.metasolr;

/**
 * Base interface for converters. Handle the convertion
 * from a input bean type and a output bean type. This bean is indexed.
 * 
 *
 * @param <indexed_bean>
 * @param <external_bean>
 */
public interface SolrConverter<indexed_bean,external_bean> {

	/**
	 * Builds the indexed bean from one external bean.
	 */
	public indexed_bean toIndexedBean(external_bean externalBean);

}
