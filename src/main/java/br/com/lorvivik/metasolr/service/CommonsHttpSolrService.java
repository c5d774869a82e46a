/*
 * An HTTP Solr client that also serves as a SolrService and adds update calls that send documents
 * and a commit in a single request. Adding one document wraps it in a one-element list and passes
 * it to the collection add, so both paths build the same UpdateRequest.
 */
package br.com.lorvivik.metasolr.service;

import br.com.lorvivik.metasolr.SolrService;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Collection;
import java.util.Collections;

import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.impl.HttpSolrServer;
import org.apache.solr.client.solrj.request.UpdateRequest;
import org.apache.solr.client.solrj.response.UpdateResponse;
import org.apache.solr.common.SolrInputDocument;

public class CommonsHttpSolrService extends HttpSolrServer implements SolrService{

	private static final long serialVersionUID = -4252237553014866063L;

	public CommonsHttpSolrService(String solrServerUrl)
			throws MalformedURLException {
		super(solrServerUrl);
	}

	public UpdateResponse add(Collection<SolrInputDocument> docs,
			boolean waitForSearchers) throws SolrServerException, IOException {
		UpdateRequest request = new UpdateRequest();
		request.add(docs);
		// The commit rides on the same request as the adds, with waitFlush true and
		// waitForSearchers passed through, so no separate commit call is needed.
		request.setAction(UpdateRequest.ACTION.COMMIT, true, waitForSearchers);
		return request.process(this);
	}

	public UpdateResponse add(SolrInputDocument doc, boolean waitForSearchers)
			throws SolrServerException, IOException {
		return add(Collections.singletonList(doc), waitForSearchers);
	}

	
}
