/*
 * Serializable record of a category with id, parentId, hasChild flag, title, icon link, total and
 * version, starting at zero, false or empty.
 */
package com.obrevik.babystory.model;

import java.io.Serializable;

public class CategoryEntity implements Serializable {
	public String IconUrl;
	public boolean hasChild;
	public int id;
	public int parentId;
	public String title;
	public int total;
	public int version;

	public CategoryEntity() {
		IconUrl = "";
		hasChild = false;
		id = 0;
		parentId = 0;
		title = "";
		total = 0;
		version = 0;
	}
}
