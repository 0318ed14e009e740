/*
 * Holder for an id, info, name and link, all starting as empty strings.
 */
package com.obrevik.babystory.model;

public class Menu {
	public String Id;
	public String Info;
	public String Name;
	public String Url;

	public Menu() {
		Id = "";
		Info = "";
		Name = "";
		Url = "";
	}
}
