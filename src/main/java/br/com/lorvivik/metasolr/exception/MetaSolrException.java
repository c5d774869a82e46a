/*
 * Unchecked wrapper that lets SolrJ's checked SolrServerException and IOException reach DAO
 * callers without throws clauses.
 */
package br.com.lorvivik.metasolr.exception;

public class MetaSolrException extends RuntimeException {

	private static final long serialVersionUID = -3757192154337884405L;
	
	public MetaSolrException() {
		super();
	}
	
	public MetaSolrException(final String message, final Throwable t) {
		super(message, t);
	}
	
	public MetaSolrException(final String message) {
		super(message);
	}
	
	public MetaSolrException(final Throwable t) {
		super(t);
	}

}
