package br.com.lorvivik.metasolr.handler;

import static br.com.lorvivik.metasolr.example.BookExample.book;
import static org.junit.Assert.assertEquals;

import br.com.lorvivik.metasolr.example.Book;

import java.util.Arrays;
import java.util.List;

import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrInputDocument;
import org.junit.Test;

public class AnnotationSolrHandlerTest {

	private final SolrHandler handler = new AnnotationSolrHandler();

	@Test
	public void flattensEachFieldTypeAndSkipsNulls() {
		SolrInputDocument doc = handler.createInputDocument(book("1", "Emma", "novel", "small", "Jane Austen"));
		assertEquals("Emma", doc.getFieldValue("title"));
		assertEquals(Arrays.asList("novel", "classic"), doc.getFieldValues("tags"));
		assertEquals("small", doc.getFieldValue("attr_size"));
		assertEquals("Jane Austen", doc.getFieldValue("author_name"));
		assertEquals(5, doc.size());

		List<SolrInputDocument> docs = (List<SolrInputDocument>) handler.createInputDocumentList(
				Arrays.asList(new Book("2"), new Book("3")));
		assertEquals("[2, 3]", "[" + docs.get(0).getFieldValue("id") + ", " + docs.get(1).getFieldValue("id") + "]");
		assertEquals(1, docs.get(0).size());
	}

	@Test
	public void retriesARejectedValueAsAString() {
		SolrDocument doc = new SolrDocument();
		doc.setField("id", 7L);
		assertEquals("7", ((Book) handler.createBean(doc, Book.class)).getId());
	}

	@Test
	public void readsTheUniqueKey() {
		Book book = new Book("7");
		assertEquals("id", handler.getIdName(book));
		assertEquals("id", handler.getUniqueFieldname(book));
		assertEquals("7", handler.getIdValue(book));
		assertEquals("7", handler.getId(book));
	}
}
