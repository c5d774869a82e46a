/*
 * Saves two books and reads them back through BookDao, using a URL template when one is given and
 * the embedded core otherwise. The static book builder is shared by the tests as their fixture
 * factory.
 */
package br.com.lorvivik.metasolr.example;

import br.com.lorvivik.metasolr.template.CommonSolrTemplate;

import java.util.Arrays;
import java.util.Collections;

/**
 * Saves two books and reads them back, on the repo's embedded core "default" or on the Solr URL
 * given as the first argument.
 */
public class BookExample {

	public static Book book(String id, String title, String tag, String size, String author) {
		Book book = new Book(id);
		book.setTitle(title);
		// Every book also gets tag "classic", which the tests query on to match all books.
		book.setTags(Arrays.asList(tag, "classic"));
		book.setAttributes(Collections.singletonMap("size", size));
		book.setAuthor(new Author(author));
		return book;
	}

	public static void main(String[] args) throws Exception {
		CommonSolrTemplate template = args.length > 0 ? new CommonSolrTemplate(args[0])
				: new CommonSolrTemplate("solr", "solrconfig.xml", "default");
		BookDao dao = new BookDao();
		dao.setTemplate(template);
		dao.deleteAllEntries();
		dao.saveOrUpdate(Arrays.asList(book("1", "Emma", "novel", "small", "Jane Austen"),
				book("2", "War and Peace", "epic", "large", "Leo Tolstoy")));
		// The commit makes the saved books visible to the queries below.
		dao.commit();

		for (Book book : dao.query("*:*")) {
			System.out.println(book);
		}
		System.out.println("total results: " + dao.getTotalResults());
		System.out.println("findById 2: " + dao.findById(new Book("2")));
		// Offset 1 with one row returns only the second book in result order.
		System.out.println("page of one from 1: " + dao.query("*:*", 1, 1));
		// The delete only shows in the last query because of the commit after it.
		dao.deleteById(new Book("1"));
		dao.commit();
		System.out.println("after deleteById 1: " + dao.query("*:*"));
		template.getServer().shutdown();
	}
}
