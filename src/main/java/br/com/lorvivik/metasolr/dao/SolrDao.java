package br.com.lorvivik.metasolr.dao;

import br.com.lorvivik.metasolr.template.SolrTemplate;

import java.util.Collection;
import java.util.List;

import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.common.SolrDocument;

/**
 * Per-bean-type access to one index through a SolrTemplate.
 */
public interface SolrDao<T> {

    /**
     * Deletes all the contents of this index
     */
    void deleteAllEntries();

    /**
     * Deletes a collection of beans from the index.
     *
     * @param beanCollection
     */
    void deleteByCollection(Collection<? extends T> beanCollection);

    /**
     * Deletes a entry by the given bean unique key.
     *
     * @param bean
     */
    void deleteById(T bean);

    /**
     * Find a bean by the unique key.
     *
     * @param bean
     * @return the Bean
     */
    T findById(T bean);

    /**
     * Query.
     *
     * @param q
     * @return
     */
    List<T> query(String q);

    /**
     * Query.
     *
     * @param params
     * @return
     */
    List<T> query(SolrQuery params);

    /**
     * Save or update a collection of beans in the index.
     *
     * @param beanCollection
     */
    void saveOrUpdate(Collection<? extends T> beanCollection);

    /**
     * Save or update a bean in the index.
     *
     * @param bean
     */
    void saveOrUpdate(T bean);

    /**
     * Returns the template
     *
     * @return
     */
    SolrTemplate getTemplate();

    /**
     * Set the template
     *
     * @param template
     */
    void setTemplate(SolrTemplate template);

    /**
     * Returns the autoCommit settings.
     *
     * @return
     */
    boolean isAutoCommit();

    /**
     * Activate or inactivate the autoCommit
     *
     * @param autoCommit
     */
    void setAutoCommit(boolean autoCommit);

    /**
     * Returns the number of results for the last query executed.
     * @return
     */
    long getTotalResults();

    /**
     * Query with pagination.
     *
     * @param q
     * @param first
     * @param pageSize
     * @return
     */
    List<T> query(final String q, final int first, final int pageSize);

    /**
     * Commits pending adds and deletes; needed when autoCommit is off.
     */
    void commit();

    /**
     * Reads the raw document at position i of the last query's result page.
     */
    SolrDocument getFromLastResponse(int i);

}
