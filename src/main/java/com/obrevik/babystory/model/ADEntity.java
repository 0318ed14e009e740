/*
 * Mutable holder for an item's picture, tag, title and link; strings start empty, not null.
 */
package com.obrevik.babystory.model;

public class ADEntity {
	public boolean InZoom;
	public String Pic;
	public String Tag;
	public String Title;
	public String Url;

	public ADEntity() {
		InZoom = false;
		Pic = "";
		Tag = "";
		Title = "";
		Url = "";
	}
}
