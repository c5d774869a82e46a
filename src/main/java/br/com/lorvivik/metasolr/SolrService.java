/*
 * Declares the set of Solr client operations the library works against: adding one or many
 * documents, commit, optimize, delete by id or query, ping, querying with parameters and sending a
 * raw request. Every method except query declares both SolrServerException and IOException.
 */
package br.com.lorvivik.metasolr;

import java.io.IOException;
import java.util.Collection;

import org.apache.solr.client.solrj.SolrRequest;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.client.solrj.response.SolrPingResponse;
import org.apache.solr.client.solrj.response.UpdateResponse;
import org.apache.solr.common.SolrInputDocument;
import org.apache.solr.common.params.SolrParams;
import org.apache.solr.common.util.NamedList;

public interface SolrService {

    /**
     * The boolean selects whether the call waits for searchers before returning; the overloads
     * without it leave that choice to the implementation.
     */
    public UpdateResponse add(Collection<SolrInputDocument> docs,boolean waitForSearchers) throws SolrServerException, IOException;
    public UpdateResponse add(SolrInputDocument doc, boolean waitForSearchers) throws SolrServerException, IOException;
    public UpdateResponse add(final SolrInputDocument doc) throws SolrServerException, IOException;
    public UpdateResponse add(final Collection<SolrInputDocument> docs) throws SolrServerException, IOException;
    public UpdateResponse commit() throws SolrServerException, IOException;
    public UpdateResponse optimize() throws SolrServerException, IOException;
    /**
     * waitFlush and waitSearcher let callers choose whether the call blocks until the flush and
     * the new searcher are done.
     */
    public UpdateResponse commit(boolean waitFlush, boolean waitSearcher) throws SolrServerException, IOException;
    public UpdateResponse optimize(boolean waitFlush, boolean waitSearcher) throws SolrServerException, IOException;
    public UpdateResponse deleteById(String id) throws SolrServerException, IOException;
    public UpdateResponse deleteByQuery(String query) throws SolrServerException, IOException;
    public SolrPingResponse ping() throws SolrServerException, IOException;
    public QueryResponse query(final SolrParams params) throws SolrServerException ;
    /**
     * Sends an arbitrary SolrJ request and returns the raw NamedList response, for operations the
     * typed methods do not cover.
     */
    public NamedList<Object> request(final SolrRequest request) throws SolrServerException, IOException ;

}
