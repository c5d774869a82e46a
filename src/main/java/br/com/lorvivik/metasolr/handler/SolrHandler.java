package br.com.lorvivik.metasolr.handler;

import java.util.Collection;

import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrInputDocument;

/**
* A class responsible to handle Solr operations, like convert a SolrDocument
* into a JavaBean, or create a SolrInputDocument from a Java Object Bean.
* 
* 
*/
public interface SolrHandler {

    SolrInputDocument createInputDocument(Object bean);

    /**
     * Creates the Java Object.
     *
     * @param solrDoc the solr doc
     * @param clazz the clazz
     * @return the java object
     */
    Object createBean(SolrDocument solrDoc, Class<?> clazz);

    String getId(Object bean);

    /**
     * Creates the query for search.
     *
     * @param bean the bean
     * @return the string
     */
    String createQuery(Object bean);

    /**
     * Retrieve the Solr name of the field annotated as unique key.
     *
     * @param bean the bean
     * @return the id name
     */
    String getIdName(Object bean);

    /**
     * Retrieve the Id value of the java object
     * @param bean
     * @return the id value
     */
    Object getIdValue(Object bean);

    /**
     * Gets the Unique field name.
     *
     * @param bean the bean
     * @return the id name
     */
    String getUniqueFieldname(Object bean);

    /**
     * Creates a collection of SolrInputDocuments from the given
     * java bean elements collection.
     * @param beans A collection of JavaBeans objects.
     * @return A collection of SolrInputDocument
     */
    Collection<SolrInputDocument> createInputDocumentList(Collection<? extends Object> beans);
    
      
}
