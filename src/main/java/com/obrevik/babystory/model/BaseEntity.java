/*
 * Static helpers that turn a loosely typed value into a boxed type through its toString text; a
 * null input gives null.
 */
package com.obrevik.babystory.model;

public class BaseEntity {

	protected static Boolean parseBoolean(Object obj) {
		return (obj == null) ? null : Boolean.parseBoolean(obj.toString());
	}

	protected static Double parseDouble(Object obj) {
		return (obj == null) ? null : Double.parseDouble(obj.toString());
	}

	/**
	 * Text that is not an integer, such as "1.5", throws NumberFormatException.
	 */
	protected static Integer parseInt(Object obj) {
		return (obj == null) ? null : Integer.parseInt(obj.toString());
	}

	protected static String parseString(Object obj) {
		return (obj == null) ? null : obj.toString();
	}

}
