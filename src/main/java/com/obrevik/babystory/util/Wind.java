/*
 * Declares an empty public class with no fields or methods.
 */
package com.obrevik.babystory.util;

public class Wind {
}
