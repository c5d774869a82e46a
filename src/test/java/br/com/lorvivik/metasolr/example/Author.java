package br.com.lorvivik.metasolr.example;

import br.com.lorvivik.metasolr.annotation.SolrField;

/**
 * The example's nested bean: its field is copied into the book's document.
 */
public class Author {

	@SolrField(name = "author_name")
	private String name;

	public Author() {
	}

	public Author(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return "Author[" + name + "]";
	}
}
