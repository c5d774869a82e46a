package br.com.lorvivik.metasolr.exception;

/**
 * The Class SolrHandlerException wraps all exceptions occured during handling
 * the mapping between JavaBeans and SolrDocuments.
 * 
 */
public class SolrHandlerException extends RuntimeException {
	
	/**
	 * Fixed so that serialized instances stay readable after recompiling.
	 */
	private static final long serialVersionUID = -8729609357454175089L;

	/**
	 * Instantiates a new solr handler exception.
	 */
	public SolrHandlerException() {
		// Thrown for failures while mapping between JavaBeans and SolrDocuments.
		super();
	}

	/**
	 * Instantiates a new solr handler exception.
	 * 
	 * @param message the message
	 * @param t the t
	 */
	public SolrHandlerException(final String message, final Throwable t) {
		// Keeps the original cause attached to the message.
		super(message, t);
	}

	/**
	 * Instantiates a new solr handler exception.
	 * 
	 * @param message the message
	 */
	public SolrHandlerException(final String message) {
		super(message);
	}

	/**
	 * Instantiates a new solr handler exception.
	 * 
	 * @param t the t
	 */
	public SolrHandlerException(final Throwable t) {
		super(t);
	}
}
