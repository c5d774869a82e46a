/*
 * Maps beans to Solr documents and back through a SolrHandler, an AnnotationSolrHandler unless
 * replaced. Saves, deletes and queries run against a SolrServer, which is embedded or reached over
 * HTTP depending on the constructor. Writes are committed only when the commit flag is true or
 * commit() is called, and the one-argument overloads pass false. Each query stores its response
 * for the calling thread until cleanLocalInfo. A single SolrQuery field is shared by the
 * synchronized query overloads, so settings placed on it carry over to later calls.
 */
package br.com.lorvivik.metasolr.template;

import br.com.lorvivik.metasolr.exception.MetaSolrException;
import br.com.lorvivik.metasolr.handler.AnnotationSolrHandler;
import br.com.lorvivik.metasolr.handler.SolrHandler;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.SolrServer;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.embedded.EmbeddedSolrServer;
import org.apache.solr.client.solrj.impl.HttpSolrServer;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.client.solrj.util.ClientUtils;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrInputDocument;
import org.apache.solr.core.CoreContainer;
import org.apache.solr.core.CoreDescriptor;
import org.apache.solr.core.SolrConfig;
import org.apache.solr.core.SolrCore;

public class CommonSolrTemplate implements SolrTemplate {

	private static final Log log = LogFactory.getLog(CommonSolrTemplate.class);
	private SolrServer service;
	private SolrHandler handler = new AnnotationSolrHandler();
	private SolrQuery query;
	
	private ThreadLocal<LocalInfo> localInfo = new ThreadLocal<LocalInfo>();


	/**
	 * Leaves the server null, so setServer must be called before any operation.
	 */
	public CommonSolrTemplate() {
	}

	/**
	 * Builds one core named "default" from the given config file, keeps its data under
	 * solrHome/data and registers it in a fresh container.
	 */
	public CommonSolrTemplate(String solrHome, String solrConfigFile)
			throws Exception {
		String coreName = "default";

		CoreContainer coreContainer = new CoreContainer();
		CoreDescriptor solrDescriptor = new CoreDescriptor(coreContainer,
				coreName, solrHome);
		SolrConfig solrConfig = new SolrConfig(solrHome, solrConfigFile, null);
		SolrCore solrCore = new SolrCore(coreName, solrHome + "/data",
				solrConfig, null, solrDescriptor);
		coreContainer.register(coreName, solrCore, false);

		service = new EmbeddedSolrServer(coreContainer, coreName);
	}

	/**
	 * Loads the cores the container finds under solrHome and serves the one named by coreName.
	 */
	public CommonSolrTemplate(String solrHome, String solrConfigFile,
			String coreName) throws Exception {

		CoreContainer container = new CoreContainer(solrHome);
		container.load();

		service = new EmbeddedSolrServer(container, coreName);
	}

	public CommonSolrTemplate(String url) throws MalformedURLException {
		// Defaults are 10 connections per host, 10 in total, 500 ms connect and socket timeouts,
		// and 3 retries.
		service = getHttpServer(url,10,10/* Default */,500,500,3);
	}

	public CommonSolrTemplate(String url, int maxConnectionsPerHost,
			int maxTotalConnections, int connectionTimeout, int soTimeout,
			int maxRetries) throws MalformedURLException {
		service = getHttpServer(url, maxConnectionsPerHost, maxTotalConnections,
				connectionTimeout, soTimeout, maxRetries);
	}

	/**
	 * Timeouts are in milliseconds, and retries apply to failed requests on this HTTP client.
	 */
	private HttpSolrServer getHttpServer(String url, int maxConnectionsPerHost,
			int maxTotalConnections, int connectionTimeout, int soTimeout,
			int maxRetries) throws MalformedURLException {
		HttpSolrServer httpServer = new HttpSolrServer(url);
		httpServer.setConnectionTimeout(connectionTimeout);
		httpServer.setMaxTotalConnections(maxTotalConnections);
		httpServer.setSoTimeout(soTimeout);
		httpServer.setMaxRetries(maxRetries);
		httpServer.setDefaultMaxConnectionsPerHost(maxConnectionsPerHost);
		return httpServer;
	}

	@Override
	public void delete(Object bean) {
		delete(bean, false);
	}

	/**
	 * Deletes every document that matches the query the handler builds from the bean, which can be
	 * more than one document.
	 */
	private void delete(Object bean, boolean commit) {
		String query = handler.createQuery(bean);
		System.out.println(query);
		try {
			service.deleteByQuery(query);
			if (commit)
				service.commit();
		} catch (SolrServerException e) {
			throw new MetaSolrException(e);
		} catch (IOException e) {
			throw new MetaSolrException(e);
		}
	}

	@Override
	public void deleteById(Object bean) {
		deleteById(bean, false);
	}

	@Override
	public void deleteById(Object bean, boolean commit) {
		// The id value must not be null, because toString is called on it.
		Object id = handler.getIdValue(bean);
		try {
			service.deleteById(id.toString());
			if (commit)
				service.commit();
		} catch (SolrServerException e) {
			throw new MetaSolrException(e);
		} catch (IOException e) {
			throw new MetaSolrException(e);
		}
	}

	@Override
	public void deleteAllEntries(boolean commit) {
		try {
			// The query *:* matches every document, so the whole index is emptied.
			service.deleteByQuery("*:*");
			if (commit)
				service.commit();
		} catch (SolrServerException e) {
			throw new MetaSolrException(e);
		} catch (IOException e) {
			throw new MetaSolrException(e);
		}
	}

	@Override
	public void deleteByCollection(Collection<? extends Object> collection,
			boolean commit) {
		// Deletes each entry by id without committing, then commits at most once for the whole
		// batch. If a delete fails partway, the earlier deletes stay uncommitted.
		for (Object entry : collection) {
			deleteById(entry, false);
		}
		if(commit) {
			try {
				service.commit();
			} catch (SolrServerException e) {
				throw new MetaSolrException(e);
			} catch (IOException e) {
				throw new MetaSolrException(e);
			}
		}
	}

	@Override
	public List query(String queryString, Class beanClass) {
		// Uses a fresh SolrQuery instead of the shared field, so this method needs no lock. Only
		// as many rows as the server returns by default come back.
		SolrQuery query = new SolrQuery(queryString);
		List<Object> beanList = new ArrayList<Object>();
		QueryResponse response = null;
		try {
			response = service.query(query);
		} catch (SolrServerException e) {
			throw new MetaSolrException(e);
		}
		setLastQueryResponse(response);
		for (SolrDocument doc : response.getResults()) {
			beanList.add(handler.createBean(doc, beanClass));
		}
		return beanList;
	}
	
	/**
	 * Typed form of query(String, Class). The unchecked cast holds only if the handler returns
	 * instances of beanClass.
	 */
	public <T> List<T> query2(String queryString, Class<T> beanClass) {
		SolrQuery query = new SolrQuery(queryString);
		List<T> beanList = new ArrayList<T>();
		QueryResponse response = null;
		try {
			response = service.query(query);
		} catch (SolrServerException e) {
			throw new MetaSolrException(e);
		}
		setLastQueryResponse(response);
		for (SolrDocument doc : response.getResults()) {
			beanList.add((T) handler.createBean(doc, beanClass));
		}
		return beanList;
	}

	/**
	 * Fills the query object held by this template, so this paging stays for later query(Class)
	 * calls. With first 20 and size 10, results 21 to 30 come back. Synchronized, like the other
	 * queries that set and run the held query, so threads sharing the template run their own.
	 */
	public synchronized List query(String queryString, Class beanClass, int first, int size) {
		// Creates the shared query if it is missing, because it starts out null.
		getQuery();
		this.query.setQuery(queryString);
		this.query.setStart(first);
		this.query.setRows(size);
		return query(beanClass);
	}

	@Override
	public synchronized List<?> query(SolrQuery query, Class<?> beanClass){
		// Replaces the shared query, so later query(Class) calls run this one again.
		setQuery(query);
		return query(beanClass);
	}

	@Override
	public synchronized List<?> query(Class beanClass){
		List<Object> beanList = new ArrayList<Object>();
		QueryResponse response = null;
		try {
			// Runs whatever the shared query holds, including paging left there by earlier calls.
			response = service.query(query);
		} catch (SolrServerException e) {
			throw new MetaSolrException(e);
		}
		setLastQueryResponse(response);
		for (SolrDocument doc : response.getResults()) {
			beanList.add(handler.createBean(doc, beanClass));
		}
		return beanList;	
	}

	@Override
	public void saveOrUpdate(Object bean) {
		saveOrUpdate(bean, false);
	}

	@Override
	public void saveOrUpdate(Object bean, boolean commit) {
		// Solr replaces a stored document that has the same unique key, so a single add covers
		// both saving and updating.
		SolrInputDocument doc = handler.createInputDocument(bean);
		try {
			service.add(doc);
			if (commit) {
				service.commit();
			}
		} catch (SolrServerException e) {
			throw new MetaSolrException(e);
		} catch (IOException e) {
			throw new MetaSolrException(e);
		}
	}

	@Override
	public Object findById(Object bean) throws SolrServerException, IOException {
		String idName = handler.getIdName(bean);
		Object idValue = handler.getIdValue(bean);
		// Escaping keeps special characters in the id from being read as query syntax. For
		// example, the value a:b becomes id:a\:b. Only the first match is returned, or null when
		// there is none.
		List result = query(idName + ":" + ClientUtils.escapeQueryChars(String.valueOf(idValue)), bean.getClass());
		if (result.size() > 0) {
			return result.get(0);
		}
		return null;
	}

	/**
	 * Beans with no stored match are skipped, so the result can be shorter than the input and its
	 * positions need not line up with it.
	 */
	public Collection<?> findById(Collection<?> beanCollection) {
		List<Object> found = new ArrayList<Object>();
		try {
			for (Object bean : beanCollection) {
				Object stored = findById(bean);
				if (stored != null) {
					found.add(stored);
				}
			}
		} catch (SolrServerException e) {
			throw new MetaSolrException(e);
		} catch (IOException e) {
			throw new MetaSolrException(e);
		}
		return found;
	}

	@Override
	public void saveOrUpdate(Collection<? extends Object> beanList) {
		saveOrUpdate(beanList, false);
	}

	@Override
	public void saveOrUpdate(Collection<? extends Object> beanList, boolean commit) {
		log.debug("STARTING - Save or Update");
		// The handler gets a read-only view, so any attempt to change the caller's collection
		// fails.
		Collection<? extends Object> listcopy = Collections.unmodifiableCollection(beanList);
		Collection<SolrInputDocument> docList = handler.createInputDocumentList(listcopy);
		try {
			service.add(docList);
			if(commit) {
				service.commit();
			}
		} catch (SolrServerException e) {
			log.error(e);
			throw new MetaSolrException(e);
		} catch (IOException e) {
			log.error(e);
			throw new MetaSolrException(e);
		}	
	}

	
	public void commit() {
		try {
			service.commit();
		} catch (SolrServerException e) {
			throw new MetaSolrException(e);
		} catch (IOException e) {
			throw new MetaSolrException(e);
		}
	}

	/**
	 * Holds one thread's most recent query response.
	 */
	protected static class LocalInfo {
		QueryResponse lastQueryResponse;
	}

	protected void setLastQueryResponse(QueryResponse queryResponse) {
		// Writes only the calling thread's slot, so threads sharing the template never see each
		// other's responses.
		getLocalInfo().lastQueryResponse = queryResponse;
	}
	
	@Override
	public QueryResponse getLastQueryResponse(){
		return getLocalInfo().lastQueryResponse;
	}
	

	public LocalInfo getLocalInfo() {
		// Creates the holder lazily on each thread's first use.
		if(localInfo.get()==null){
			localInfo.set(new LocalInfo());
		}
		return localInfo.get();
	}

	public void setHandler(SolrHandler handler) {
		this.handler = handler;
	}

	@Override
	public void setServer(SolrServer server) {
		this.service = server;
	}

	@Override
	public SolrHandler getHandler() {
		return handler;
	}

	@Override
	public SolrServer getServer(){
		return service;
	}

	public SolrQuery getQuery() {
		// Created on demand so that the paged query can set fields on it without a prior setQuery.
		if(query==null){
			query = new SolrQuery();
		}
		return query;
	}

	public void setQuery(SolrQuery query) {
		this.query = query;
	}
	
	/**
	 * Drops the calling thread's holder. Pooled threads otherwise keep their last response.
	 */
	public void cleanLocalInfo(){
		localInfo.remove();
	}
	
}
