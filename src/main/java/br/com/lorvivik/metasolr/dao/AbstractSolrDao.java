/*
 * Generic DAO that forwards CRUD and query calls for one bean type to a SolrTemplate, passing its
 * autoCommit flag to every add and delete. The bean class comes from the subclass's generic type
 * argument at construction and is handed to the template's query methods so results come back as
 * that type. Checked SolrJ exceptions from findById and the string queries are rethrown as the
 * unchecked MetaSolrException.
 */
package br.com.lorvivik.metasolr.dao;

import br.com.lorvivik.metasolr.exception.MetaSolrException;
import br.com.lorvivik.metasolr.template.SolrTemplate;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.util.Collection;
import java.util.List;

import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.common.SolrDocument;

/**
 * Default implementation.
 * 
 *
 * @param <T>
 */
public abstract class AbstractSolrDao<T> implements SolrDao<T>{

	/**
	 * Must be set through setTemplate before other calls; every operation dereferences it, and
	 * only getFromLastResponse checks it for null.
	 */
	SolrTemplate template;
	Class<T> beanClass;

	// activate or inactivate the autocommit
	// on add and delete operations
	private boolean autoCommit = false;

	@SuppressWarnings("unchecked")
	public AbstractSolrDao(){
		// Set the parameterizedType
		final ParameterizedType parameterizedType = (ParameterizedType) getClass().getGenericSuperclass();
		// Requires a subclass that names the type, e.g. class BookDao extends
		// AbstractSolrDao<Book> gives beanClass Book; a subclass whose superclass carries no type
		// argument makes the ParameterizedType cast fail.
		beanClass = (Class<T>) parameterizedType.getActualTypeArguments()[0];
	}

	@Override
	public void deleteAllEntries() {
		// With autoCommit false, deletes and saves stay pending until commit() is called.
		template.deleteAllEntries(autoCommit);
	}

	@Override
	public void deleteByCollection(final Collection<? extends T> beanCollection){
		template.deleteByCollection(beanCollection, autoCommit);
	}

	@Override
	public void deleteById(final T bean) {
		template.deleteById(bean, autoCommit);
	}

	@Override
	public T findById(final T bean){
		try {
			return (T) template.findById(bean);
		} catch (SolrServerException e) {
			throw new MetaSolrException(e);
		} catch (IOException e) {
			throw new MetaSolrException(e);
		}
	}

	@Override
	public List<T> query(final String q) {
		try {
			// The bean class lets the template turn each result document into a T.
			return (List<T>) template.query(q, this.beanClass);
		} catch (SolrServerException e) {
			throw new MetaSolrException(e);
		} catch (IOException e) {
			throw new MetaSolrException(e);
		}
	}
	
	
	@Override
        public List<T> query(final SolrQuery params) {
            return (List<T>) template.query(params,this.beanClass);
        }
	
	@Override
	public List<T> query(final String qString, final int firstResult, final int maxResults){
		try {
			return (List<T>) template.query(qString, this.beanClass, firstResult, maxResults);
		} catch (SolrServerException e) {
			throw new MetaSolrException(e);
		} catch (IOException e) {
			throw new MetaSolrException(e);
		}
	}

	@Override
	public long getTotalResults(){
		// numFound is the total match count of the last query, not the size of the returned page,
		// e.g. 250 for a query paged at 10; 0 when the template holds no response yet.
		return template.getLastQueryResponse() !=null ?
				template.getLastQueryResponse().getResults().getNumFound() : 0;
	}

	@Override
	public void saveOrUpdate(final Collection<? extends T> beanCollection){
		template.saveOrUpdate(beanCollection,autoCommit);
	}

	@Override
	public void saveOrUpdate(final T bean){
		template.saveOrUpdate(bean,autoCommit);
	}


	@Override
	public SolrTemplate getTemplate() {
		return template;
	}

	@Override
	public void setTemplate(final SolrTemplate template) {
		this.template = template;
	}


	@Override
	public boolean isAutoCommit() {
		return autoCommit;
	}


	@Override
	public void setAutoCommit(final boolean autoCommit) {
		this.autoCommit = autoCommit;
	}

	@Override
	public void commit(){
		template.commit();
	}

        @Override
        public SolrDocument getFromLastResponse(int idx) {
            // idx counts within the documents of the last returned page, not across all matches.
            if(template!=null && template.getLastQueryResponse() != null
                    && template.getLastQueryResponse().getResults()!=null){
                 return template.getLastQueryResponse().getResults().get(idx);
            }else{
                return null;
            }
        }

}
