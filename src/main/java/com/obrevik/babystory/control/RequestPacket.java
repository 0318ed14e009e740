/*
 * Serializable request message: an action name plus ordered arguments, stamped with the client OS
 * and creation time; TransServer posts it as the form fields Action, ClientOS, ArgLen and
 * Arg1..ArgN.
 */
package com.obrevik.babystory.control;

import android.os.Build;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class RequestPacket implements Serializable {
	private static final long serialVersionUID = 1L;
	public String clientOS;
	public ArrayList<Object> arguments = new ArrayList<Object>();
	public Date date;
	public String action;
	
	public RequestPacket() {
		clientOS = "Android " + Build.VERSION.RELEASE;
		date = new Date();
	}
	public void addArgument(Object arg)	{
		arguments.add(arg);
	}
	public void clearItem() {
		arguments.clear();
	}
	public Object getArgument(int index)	{
		return arguments.get(index);
	}
}
