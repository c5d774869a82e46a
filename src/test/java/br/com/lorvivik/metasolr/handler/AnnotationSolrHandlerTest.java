/*
 * Checks AnnotationSolrHandler's mapping in both directions, from beans to input documents and
 * queries and from SolrDocuments back to beans, plus how it finds the unique key. The nested
 * classes each isolate one case: a key whose Solr name differs from its property, a nested bean of
 * the same type, and an annotated property with no getter. document builds read-side fixtures from
 * alternating names and values.
 */
package br.com.lorvivik.metasolr.handler;

import static br.com.lorvivik.metasolr.example.BookExample.book;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import br.com.lorvivik.metasolr.annotation.SolrField;
import br.com.lorvivik.metasolr.annotation.SolrUniqueKey;
import br.com.lorvivik.metasolr.enums.SolrFieldType;
import br.com.lorvivik.metasolr.example.Author;
import br.com.lorvivik.metasolr.example.Book;
import br.com.lorvivik.metasolr.exception.SolrHandlerException;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrInputDocument;
import org.junit.Test;

public class AnnotationSolrHandlerTest {

	/**
	 * JUnit creates a new test instance per test, so each test gets its own handler.
	 */
	private final SolrHandler handler = new AnnotationSolrHandler();

	/**
	 * Its key's Solr name book_id differs from its property name code, so getIdName and
	 * getUniqueFieldname return different values.
	 */
	public static class Coded {
		@SolrUniqueKey
		@SolrField(name = "book_id")
		private String code;

		public String getCode() {
			return code;
		}

		public void setCode(String code) {
			this.code = code;
		}
	}

	/**
	 * Inherits Book's annotated fields and adds a nested Book, whose fields are flattened into the
	 * edition's own document.
	 */
	public static class Edition extends Book {
		@SolrField(type = SolrFieldType.NESTED)
		private Book original;

		public Book getOriginal() {
			return original;
		}

		public void setOriginal(Book original) {
			this.original = original;
		}
	}

	/** Its note has no getter. */
	public static class Draft extends Book {
		@SolrField
		private String note;
	}

	/**
	 * Pairs arguments as name, value; an odd count throws ArrayIndexOutOfBoundsException.
	 */
	private static SolrDocument document(String... namesAndValues) {
		SolrDocument doc = new SolrDocument();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			doc.setField(namesAndValues[i], namesAndValues[i + 1]);
		}
		return doc;
	}

	@Test
	public void flattensEachFieldTypeAndSkipsNulls() {
		SolrInputDocument doc = handler.createInputDocument(book("1", "Emma", "novel", "small", "Jane Austen"));
		assertEquals("Emma", doc.getFieldValue("title"));
		assertEquals(Arrays.asList("novel", "classic"), doc.getFieldValues("tags"));
		assertEquals("small", doc.getFieldValue("attr_size"));
		assertEquals("Jane Austen", doc.getFieldValue("author_name"));
		// The five fields are id, title, tags, attr_size and author_name: the one-entry map and
		// the nested bean add one field each.
		assertEquals(5, doc.size());

		List<SolrInputDocument> docs = (List<SolrInputDocument>) handler.createInputDocumentList(
				Arrays.asList(new Book("2"), new Book("3")));
		assertEquals("2", docs.get(0).getFieldValue("id"));
		assertEquals("3", docs.get(1).getFieldValue("id"));
		// Only id is set, so the null fields add nothing.
		assertEquals(1, docs.get(0).size());

		Edition edition = new Edition();
		edition.setOriginal(book("1", "Emma", "novel", "small", "Jane Austen"));
		// The edition's own tags are null; these values come from the nested original.
		assertEquals(Arrays.asList("novel", "classic"), handler.createInputDocument(edition).getFieldValues("tags"));
		try {
			handler.createInputDocument(new Draft());
			fail("a property without a getter gave a document");
		} catch (SolrHandlerException expected) {
		}
	}

	@Test
	public void queriesOnlyFromPropertiesItCanRead() {
		// A bean with no set fields yields an empty query string.
		assertEquals("", handler.createQuery(new Book()));
		Draft draft = new Draft();
		draft.setTitle("Emma");
		try {
			// Only the title is set, yet reading the getter-less note still makes the handler
			// throw.
			handler.createQuery(draft);
			fail("a property without a getter was left out of the query");
		} catch (SolrHandlerException expected) {
		}
	}

	@Test
	public void retriesARejectedValueAsAString() {
		SolrDocument doc = new SolrDocument();
		// A Long cannot go into the String id setter, so the handler retries with "7".
		doc.setField("id", 7L);
		assertEquals("7", ((Book) handler.createBean(doc, Book.class)).getId());
	}

	@Test
	public void readsMappedFieldsThatStartWithThePrefix() {
		// xattr_size does not start with attr_, so it is skipped; attr_size loses its prefix and
		// becomes key size.
		Book book = (Book) handler.createBean(document("id", "1", "attr_size", "small", "xattr_size", "x"), Book.class);
		assertEquals(Collections.singletonMap("size", "small"), book.getAttributes());
	}

	@Test
	public void readsAnAbsentNestedBeanAsNull() {
		// With no author_name field, author stays null instead of becoming an empty Author.
		assertNull(((Book) handler.createBean(document("id", "1"), Book.class)).getAuthor());
	}

	@Test
	public void readsTheUniqueKeyByItsSolrAndPropertyNames() {
		Coded bean = new Coded();
		bean.setCode("7");
		assertEquals("book_id", handler.getIdName(bean));
		assertEquals("code", handler.getUniqueFieldname(bean));
		assertEquals("7", handler.getIdValue(bean));
		assertEquals("7", handler.getId(bean));

		Edition edition = new Edition();
		edition.setId("8");
		assertEquals("id", handler.getIdName(edition));
		assertEquals("id", handler.getUniqueFieldname(edition));
		assertEquals("8", handler.getIdValue(edition));
		assertEquals("8", handler.getId(edition));
		// Author has no unique key, so all three lookups give null.
		assertNull(handler.getIdName(new Author("Nobody")));
		assertNull(handler.getUniqueFieldname(new Author("Nobody")));
		assertNull(handler.getIdValue(new Author("Nobody")));
	}
}
