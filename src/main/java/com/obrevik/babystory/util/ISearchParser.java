/*
 * Contract for a music search backend: build a search URL, parse results into entities, then
 * resolve each entity's MP3 link.
 */
package com.obrevik.babystory.util;

import com.obrevik.babystory.model.MediaEntity;

import java.util.ArrayList;

public interface ISearchParser {
    public String getSearchPortal(String keyword);
    
    public ArrayList<MediaEntity> parseHTML(String htmlText);
    
    public String getMP3RequestUrl(MediaEntity mp3Entity);
    
    public String parseMP3Url(String htmlText);
}
