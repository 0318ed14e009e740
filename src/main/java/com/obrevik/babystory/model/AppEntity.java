/*
 * Serializable holder for an icon, intro, name and link; every string starts empty.
 */
package com.obrevik.babystory.model;

import java.io.Serializable;

public class AppEntity implements Serializable {
	public String Icon;
	public String Intro;
	public String Name;
	public String Url;

	public AppEntity() {
		Icon = "";
		Intro = "";
		Name = "";
		Url = "";
	}
}
