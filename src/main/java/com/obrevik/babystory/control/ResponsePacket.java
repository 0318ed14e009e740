/*
 * Plain holder for a reply's HTML text, error and result.
 */
package com.obrevik.babystory.control;

import com.obrevik.babystory.model.ResponseError;

public class ResponsePacket {
	public String ResponseHTML = null;
	public ResponseError Error = null;
	public Object Result = null;
}
