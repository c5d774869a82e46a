/*
 * Starts one Jetty-hosted Solr for the whole class and checks that both the bean template and the
 * lower-level SolrService reach core "default" through a plain URL. start must run before any test
 * because the URL is built from the port Jetty actually bound, and stop closes that server once
 * after all tests. One test writes through a pooled template and reads back through a plain one;
 * the other adds, deletes and counts raw documents.
 */
package br.com.lorvivik.metasolr;

import static br.com.lorvivik.metasolr.example.BookExample.book;
import static org.junit.Assert.assertEquals;

import br.com.lorvivik.metasolr.example.Book;
import br.com.lorvivik.metasolr.service.CommonsHttpSolrService;
import br.com.lorvivik.metasolr.template.CommonSolrTemplate;

import java.util.Arrays;

import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.embedded.JettySolrRunner;
import org.apache.solr.common.SolrInputDocument;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The template and the service over HTTP, on the repo's solr home served by JettySolrRunner on
 * a free port.
 */
public class SolrOverHttpTest {

	private static JettySolrRunner jetty;
	private static String url;

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 lets Jetty pick any free port, so the real port is only known after start.
		jetty = new JettySolrRunner("solr", "/solr", 0);
		jetty.start();
		url = "http://127.0.0.1:" + jetty.getLocalPort() + "/solr/default";
	}

	@AfterClass
	public static void stop() throws Exception {
		jetty.stop();
	}

	@Test
	public void reachesSolrByUrl() throws Exception {
		Book emma = book("1", "Emma", "novel", "small", "Jane Austen");
		CommonSolrTemplate pooled = new CommonSolrTemplate(url, 5, 5, 5000, 30000, 1);
		// Clearing first makes the *:* query below return Emma alone; the true flag commits so the
		// next reader sees the change.
		pooled.deleteAllEntries(true);
		pooled.saveOrUpdate(emma, true);

		CommonSolrTemplate plain = new CommonSolrTemplate(url);
		// Book.toString prints every field, so this one comparison covers tags, the mapped
		// attributes and the nested author.
		assertEquals(emma.toString(), plain.query("*:*", Book.class).get(0).toString());
		plain.getServer().shutdown();
		pooled.getServer().shutdown();
	}

	private static SolrInputDocument doc(String id) {
		SolrInputDocument doc = new SolrInputDocument();
		doc.addField("id", id);
		return doc;
	}

	/**
	 * numFound is the total hit count, not the number of rows returned.
	 */
	private static long found(SolrService service, String query) throws Exception {
		return service.query(new SolrQuery(query)).getResults().getNumFound();
	}

	@Test
	public void serviceAddsAndWaitsForTheSearcher() throws Exception {
		SolrService service = new CommonsHttpSolrService(url);
		// Delete and commit so the counts below start from zero.
		service.deleteByQuery("*:*");
		service.commit();
		// Status 0 is Solr's success code, and with true the added document is expected to be
		// searchable without a separate commit.
		assertEquals(0, service.add(doc("1"), true).getStatus());
		assertEquals(1, found(service, "id:1"));
		assertEquals(0, service.add(Arrays.asList(doc("2"), doc("3")), true).getStatus());
		assertEquals(3, found(service, "*:*"));

		// These deletes stay pending until the commit, after which only document 3 is left.
		service.deleteById("1");
		service.deleteByQuery("id:2");
		service.commit();
		assertEquals(1, found(service, "*:*"));
		assertEquals(0, service.ping().getStatus());
	}
}
