package br.com.lorvivik.metasolr.template;

import static br.com.lorvivik.metasolr.example.BookExample.book;
import static org.junit.Assert.assertEquals;

import br.com.lorvivik.metasolr.example.Book;

import org.apache.solr.client.solrj.embedded.JettySolrRunner;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The template over HTTP, on the repo's solr home served by JettySolrRunner on a free port.
 */
public class HttpSolrTemplateTest {

	private static JettySolrRunner jetty;
	private static String url;

	@BeforeClass
	public static void start() throws Exception {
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
		pooled.deleteAllEntries(true);
		pooled.saveOrUpdate(emma, true);

		CommonSolrTemplate plain = new CommonSolrTemplate(url);
		assertEquals(emma.toString(), plain.query("*:*", Book.class).get(0).toString());
		plain.getServer().shutdown();
		pooled.getServer().shutdown();
	}
}
