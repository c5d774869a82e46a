/*
 * Example bean whose annotations steer how each field maps to a Solr document. id is the unique
 * key, and title takes the Solr name of its own field. tags becomes a multi-valued field,
 * attributes spreads its map across prefixed fields, and author's own annotated fields are copied
 * flat into the book's document. toString prints every field, so tests compare it to check a full
 * round trip.
 */
package br.com.lorvivik.metasolr.example;

import br.com.lorvivik.metasolr.annotation.SolrField;
import br.com.lorvivik.metasolr.annotation.SolrUniqueKey;
import br.com.lorvivik.metasolr.enums.SolrFieldType;

import java.util.List;
import java.util.Map;

/**
 * The example's bean, with one field of each SolrFieldType.
 */
public class Book {

	@SolrUniqueKey
	@SolrField(name = "id")
	private String id;

	@SolrField
	private String title;

	@SolrField(type = SolrFieldType.INDEXED)
	private List<String> tags;

	/**
	 * Each map key is appended to the prefix, so key size becomes field attr_size, and reading
	 * strips the prefix again.
	 */
	@SolrField(name = "attr_", type = SolrFieldType.MAPPED)
	private Map<String, String> attributes;

	@SolrField(type = SolrFieldType.NESTED)
	private Author author;

	public Book() {
	}

	public Book(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<String> getTags() {
		return tags;
	}

	public void setTags(List<String> tags) {
		this.tags = tags;
	}

	public Map<String, String> getAttributes() {
		return attributes;
	}

	public void setAttributes(Map<String, String> attributes) {
		this.attributes = attributes;
	}

	public Author getAuthor() {
		return author;
	}

	public void setAuthor(Author author) {
		this.author = author;
	}

	@Override
	public String toString() {
		return "Book[id=" + id + ", title=" + title + ", tags=" + tags + ", attributes=" + attributes
				+ ", author=" + author + "]";
	}
}
