package br.com.lorvivik.metasolr.example;

import br.com.lorvivik.metasolr.dao.AbstractSolrDao;

/**
 * The example's DAO: all it needs is the bean type.
 */
public class BookDao extends AbstractSolrDao<Book> {
}
