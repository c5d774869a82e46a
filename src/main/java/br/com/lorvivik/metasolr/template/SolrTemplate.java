/*
 * A bean-oriented Solr access contract: save, delete, find and query calls take plain objects and
 * convert them through the SolrHandler from getHandler and setHandler, against the SolrServer from
 * getServer and setServer. Several write methods take a commit flag, and commit() is declared to
 * commit on its own.
 */
package br.com.lorvivik.metasolr.template;

import br.com.lorvivik.metasolr.handler.SolrHandler;

import java.io.IOException;
import java.util.Collection;
import java.util.List;

import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.SolrServer;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.response.QueryResponse;

public interface SolrTemplate {

	public void delete(Object bean);

	public void deleteById(Object bean);
	
	public void deleteById(Object bean, boolean commit);

	public void deleteByCollection(
			Collection<? extends Object> collection, boolean commit);

	public void deleteAllEntries(boolean commit);

	public List<?> query(String queryString,
			Class<?> beanClass) throws SolrServerException, IOException;

	public List<?> query(SolrQuery query, Class<?> beanClass);

	/**
	 * Runs the query the implementation currently holds, such as one set by the SolrQuery
	 * overload.
	 */
	public List<?> query(Class<?> beanClass);

	public void saveOrUpdate(Object bean);

	public void saveOrUpdate(
			Collection<? extends Object> beanList);

	public void saveOrUpdate(Object bean, boolean commit);

	public void saveOrUpdate(
			Collection<? extends Object> beanList, boolean commit);

	public SolrServer getServer();

	public void setServer(SolrServer server);

	public SolrHandler getHandler();

	public void setHandler(SolrHandler handler);

	public Object findById(Object bean) throws SolrServerException,
			IOException;

	/**
	 * The response kept from the most recent query, for reading result counts and other metadata.
	 */
	public QueryResponse getLastQueryResponse();

	/**
	 * start is the zero-based offset of the first result, and rows is the maximum number of
	 * results to return.
	 */
	public List<?> query(String queryString, Class<?> beanClass,
			int start,int rows) throws SolrServerException, IOException;

	public void commit();

	
	

}
