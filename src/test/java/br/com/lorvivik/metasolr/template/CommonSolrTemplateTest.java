/*
 * Exercises CommonSolrTemplate on the embedded core "default", with one template shared by every
 * test and the core emptied and committed before each. ODD's id holds a colon and a space, so id
 * lookups and deletes must cope with query syntax characters. The template keeps its last query
 * response per thread, which one test checks with a plain second thread and another with a stub
 * server that runs a second thread's paged query in the middle of the first thread's request.
 */
package br.com.lorvivik.metasolr.template;

import static br.com.lorvivik.metasolr.example.BookExample.book;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import br.com.lorvivik.metasolr.example.Book;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.SolrRequest;
import org.apache.solr.client.solrj.SolrServer;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.common.util.NamedList;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The template on the repo's embedded core "default", loaded from its container.
 */
public class CommonSolrTemplateTest {

	private static CommonSolrTemplate template;

	private static final Book EMMA = book("1", "Emma", "novel", "small", "Jane Austen");
	private static final Book WAR = book("2", "War and Peace", "epic", "large", "Leo Tolstoy");
	/**
	 * The colon and space make this id a test of escaping in findById and the deletes.
	 */
	private static final Book ODD = book("a:b c", "Odd", "test", "tiny", "Nobody");

	@BeforeClass
	public static void open() throws Exception {
		template = new CommonSolrTemplate("solr", "solrconfig.xml", "default");
	}

	@AfterClass
	public static void close() {
		template.getServer().shutdown();
	}

	@Before
	public void empty() {
		template.deleteAllEntries(true);
	}

	private static String ids(List<?> books) {
		StringBuilder ids = new StringBuilder();
		for (Object book : books) {
			ids.append(((Book) book).getId()).append(' ');
		}
		return ids.toString().trim();
	}

	@Test
	public void savesAndReadsBackEveryField() {
		template.saveOrUpdate(EMMA, true);
		assertEquals(EMMA.toString(), template.query("id:1", Book.class).get(0).toString());

		// Without a flag, and with false, saves are not committed, so only Emma is found until the
		// commit below.
		template.saveOrUpdate(WAR);
		template.saveOrUpdate(Arrays.asList(ODD), false);
		assertEquals("1", ids(template.query("*:*", Book.class)));
		template.commit();
		assertEquals(3, template.query("*:*", Book.class).size());

		// Saving an existing id replaces that document, so the title changes.
		template.saveOrUpdate(Arrays.asList(book("1", "Emma 2", "novel", "small", "Jane Austen")), true);
		assertEquals("Emma 2", ((Book) template.query("id:1", Book.class).get(0)).getTitle());
	}

	@Test
	public void queriesToBeans() throws Exception {
		template.saveOrUpdate(Arrays.asList(EMMA, WAR, ODD), true);
		List<Book> typed = template.query2("tags:classic", Book.class);
		assertEquals(3, typed.size());

		// Start 1 with one row gives only the second book, while numFound still counts all three.
		assertEquals("2", ids(template.query("*:*", Book.class, 1, 1)));
		assertEquals(3, template.getLastQueryResponse().getResults().getNumFound());
		// With no query given, this is expected to rerun this thread's last query with its offset
		// and rows, so again only 2.
		assertEquals("2", ids(template.query(Book.class)));
		assertEquals("1 2", ids(template.query(new SolrQuery("tags:novel OR tags:epic"), Book.class)));

		// Starting non-null means a null afterwards proves the other thread really read nothing.
		final AtomicReference<QueryResponse> other = new AtomicReference<QueryResponse>(new QueryResponse());
		Thread thread = new Thread() {
			public void run() {
				other.set(template.getLastQueryResponse());
			}
		};
		thread.start();
		thread.join();
		// The last response is kept per thread, so a fresh thread sees null while this one still
		// sees its own.
		assertNull(other.get());
		assertNotNull(template.getLastQueryResponse());
		template.cleanLocalInfo();
		assertNull(template.getLastQueryResponse());
	}

	@Test
	public void pagedQueriesOfTwoThreadsKeepTheirOwnQuery() throws Exception {
		template.saveOrUpdate(Arrays.asList(EMMA, WAR), true);
		// Built without a server; setServer below supplies the stub.
		final CommonSolrTemplate shared = new CommonSolrTemplate();
		final AtomicReference<List<?>> other = new AtomicReference<List<?>>();
		final Thread thread = new Thread() {
			public void run() {
				other.set(shared.query("id:2", Book.class, 0, 10));
			}
		};
		final AtomicBoolean first = new AtomicBoolean(true);
		// The first request waits while another thread runs its own paged query.
		shared.setServer(new SolrServer() {
			public NamedList<Object> request(SolrRequest request) throws SolrServerException, IOException {
				if (first.getAndSet(false)) {
					thread.start();
					try {
						thread.join(1000);
					} catch (InterruptedException e) {
						throw new IOException(e);
					}
				}
				return template.getServer().request(request);
			}

			// Empty so that shutting this template down cannot close the shared embedded server.
			public void shutdown() {
			}
		});
		// Despite the other thread's query running in between, this call must still return only
		// its own id:1 result.
		assertEquals("1", ids(shared.query("id:1", Book.class, 0, 10)));
		thread.join();
		assertEquals("2", ids(other.get()));
	}

	@Test
	public void findsById() throws Exception {
		Book fourth = book("4", "Persuasion", "novel", "small", "Jane Austen");
		template.saveOrUpdate(Arrays.asList(EMMA, WAR, fourth, ODD), true);
		// The id with a colon and a space is still found exactly.
		assertEquals(ODD.toString(), template.findById(new Book("a:b c")).toString());
		assertNull(template.findById(new Book("9")));

		// The missing id 9 is left out, and the found beans keep the order 1, 4.
		Collection<?> found = template.findById(Arrays.asList(new Book("1"), new Book("4"), new Book("9")));
		assertEquals(Arrays.asList(EMMA, fourth).toString(), found.toString());
	}

	@Test
	public void deletes() {
		template.saveOrUpdate(Arrays.asList(EMMA, WAR, ODD), true);
		// The delete is pending until the commit, so all three are still found.
		template.deleteById(new Book("1"));
		assertEquals(3, template.query("*:*", Book.class).size());
		template.commit();
		assertEquals("2 a:b c", ids(template.query("*:*", Book.class)));

		// With true the delete commits at once.
		template.deleteById(new Book("2"), true);
		assertEquals("a:b c", ids(template.query("*:*", Book.class)));

		template.saveOrUpdate(Arrays.asList(EMMA, WAR), true);
		template.deleteByCollection(Arrays.asList(new Book("1"), new Book("a:b c")), true);
		assertEquals("2", ids(template.query("*:*", Book.class)));

		template.saveOrUpdate(Arrays.asList(EMMA, book("3", "War and Peace", "epic", "large", "Leo Tolstoy"),
				book("4", "Emma", "novel", "small", "Jane Austen")), true);
		Book third = new Book("3");
		third.setTitle("War and Peace");
		// Delete by example builds its query from the set fields, id 3 and the title, so only book
		// 3 goes; 2 stays first in index order, ahead of the re-added 1 and 4.
		template.delete(third);
		template.commit();
		assertEquals("2 1 4", ids(template.query("*:*", Book.class)));
		Book emmas = new Book();
		emmas.setTitle("Emma");
		// Only the title is set, so both books titled Emma, 1 and 4, are deleted.
		template.delete(emmas);
		template.commit();
		assertEquals("2", ids(template.query("*:*", Book.class)));

		template.deleteAllEntries(true);
		assertEquals(0, template.query("*:*", Book.class).size());
	}

	@Test
	public void reachesACoreBuiltByHandAndAGivenServer() throws Exception {
		CommonSolrTemplate byHand = new CommonSolrTemplate("solr/default", "solrconfig.xml");
		try {
			byHand.saveOrUpdate(EMMA, true);
			assertEquals(EMMA.toString(), byHand.query("*:*", Book.class).get(0).toString());
			byHand.deleteAllEntries(true);
			assertEquals(0, byHand.query("*:*", Book.class).size());
		} finally {
			byHand.getServer().shutdown();
		}

		// Given the main template's server, its save is visible through the main template.
		CommonSolrTemplate given = new CommonSolrTemplate();
		given.setServer(template.getServer());
		given.saveOrUpdate(WAR, true);
		assertEquals("2", ids(template.query("*:*", Book.class)));
	}
}
