/*
 * Callback set for TransServer results: subclasses must implement onError and may override the
 * other hooks, which do nothing by default. Text replies arrive through the String onReceive,
 * which parses them as JSON and forwards the parsed value to the Object overload; a parse failure
 * goes to onError instead.
 */
package com.obrevik.babystory.control;

import java.io.IOException;
import java.util.EventListener;

import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public abstract class ResponseHandler implements EventListener {
	/**
	 * Set by Stop and polled by Download between reads; onStop clears it so the handler can be
	 * reused.
	 */
	public boolean callStop = false;

	public void Stop()	{
		callStop = true;
	}
    public void onStop(Object sender, RequestPacket request)    {
    	callStop = false;
    }
	public void onTimeout(Object sender,RequestPacket request)	{}
	abstract public void onError(Object sender, RequestPacket request, Exception e);
	public void onReceive(Object sender,RequestPacket request, Object result) {};
	public void onArriveSlice(Object sender,int contentLength,int slices,int total, final byte[] buffer, int buffSize) throws IOException {}
	public void onArriveSlice(Object sender,int contentLength,int slices,int total) {}
	public void onReceive(Object sender,RequestPacket request, String json)
	{
		final JSONParser parser = new JSONParser();
    	try {
            onReceive(sender,request, parser.parse(json));
        } catch (ParseException pe) {

            System.err.println("position: " + pe.getPosition());
            System.err.println(pe);
            onError(sender, request, pe);
        }
    }
}
