/*
 * Drives every AbstractSolrDao operation through BookDao on the embedded core, switching
 * autoCommit on and off to show when writes become visible.
 */
package br.com.lorvivik.metasolr.dao;

import static br.com.lorvivik.metasolr.example.BookExample.book;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import br.com.lorvivik.metasolr.example.Book;
import br.com.lorvivik.metasolr.example.BookDao;
import br.com.lorvivik.metasolr.template.CommonSolrTemplate;

import java.util.Arrays;

import org.apache.solr.client.solrj.SolrQuery;
import org.junit.Test;

/**
 * A caller's DAO over the template on the repo's embedded core.
 */
public class AbstractSolrDaoTest {

	@Test
	public void runsEveryOperationOverTheTemplate() throws Exception {
		BookDao dao = new BookDao();
		// Embedded core "default" from solr home "solr" and its solrconfig.xml.
		dao.setTemplate(new CommonSolrTemplate("solr", "solrconfig.xml", "default"));
		// With autoCommit on, each write is visible to the very next query.
		dao.setAutoCommit(true);
		dao.deleteAllEntries();
		dao.saveOrUpdate(book("1", "Emma", "novel", "small", "Jane Austen"));
		dao.saveOrUpdate(Arrays.asList(book("2", "War and Peace", "epic", "large", "Leo Tolstoy"),
				book("3", "Persuasion", "novel", "small", "Jane Austen")));
		assertEquals(3, dao.query("*:*").size());

		// Start 2 with one row, unsorted, takes the third of ids 1, 2, 3 in index order, which is
		// Persuasion.
		assertEquals("Persuasion", dao.query("*:*", 2, 1).get(0).getTitle());
		// The total comes from the last response's numFound, 3, not from the one-row page.
		assertEquals(3, dao.getTotalResults());
		assertEquals("3", dao.getFromLastResponse(0).getFieldValue("id"));
		// The escaped space keeps Jane Austen one term; author_name is filled from the nested
		// Author.
		assertEquals(2, dao.query(new SolrQuery("author_name:Jane\\ Austen")).size());
		assertEquals("Leo Tolstoy", dao.findById(new Book("2")).getAuthor().getName());

		// With autoCommit off the delete stays pending, so all three books are still found until
		// commit.
		dao.setAutoCommit(false);
		dao.deleteById(new Book("1"));
		assertEquals(3, dao.query("*:*").size());
		dao.commit();
		assertNull(dao.findById(new Book("1")));

		dao.setAutoCommit(true);
		dao.deleteByCollection(Arrays.asList(new Book("2")));
		assertEquals(1, dao.query("*:*").size());
		dao.deleteAllEntries();
		assertEquals(0, dao.query("*:*").size());
		dao.getTemplate().getServer().shutdown();
	}
}
