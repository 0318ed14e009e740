/*
 * Works with the Sogou MP3 search pages: it builds a search URL, scrapes the result table into
 * MediaEntity objects and pulls the download link out of a song page. parseHTML stores each song's
 * page URL in its entity, getMP3RequestUrl hands that URL back, and parseMP3Url reads the MP3
 * address from the HTML fetched there. All parsing is regex over markup and depends on the exact
 * tags matched below.
 */
package com.obrevik.babystory.util;

import com.obrevik.babystory.model.MediaEntity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SogouParser implements ISearchParser {
    /**
     * Keywords are percent-encoded in GBK before they go into the query.
     */
    public final String CHARSET = "GBK";
    
    @Override
    public String getMP3RequestUrl(MediaEntity mp3Entity) {
        return mp3Entity.url;
    }

    @Override
    public String getSearchPortal(String keyword) {
        String result = null;
        try {
            result = "http://mp3.sogou.com/music.so?query="
                        + URLEncoder.encode(keyword, CHARSET);
        } catch (UnsupportedEncodingException e) {
            Utility.printStackTrace(e);
        }
        return result;
    }
    
    @Override
    public ArrayList<MediaEntity> parseHTML(String htmlText) {
        ArrayList<MediaEntity> result = null;
        
        int start = htmlText.indexOf(
                "<table id=\"songlist\">", 0);
        // Returns null, not an empty list, when the songlist table is absent or starts at index 0.
        if (start > 0) {
            int end = htmlText.indexOf("</table>", start);
            // Adding 8, the length of "</table>", keeps the closing tag; newlines are dropped
            // because the cell patterns use '.', which does not cross line breaks.
            htmlText = htmlText.substring(start, end + 8)
                    .replace("\n", "");
            result = new ArrayList<MediaEntity>();
            Pattern regex = Pattern.compile("<td.*?>(.*?)</td>");
            Pattern pUrl = Pattern.compile("window.open\\('(.*?)'");
            Pattern pSpeed = Pattern.compile("<span class=\"spdbar(\\d+)\"></span>");
            
            int i = -1;
            MediaEntity media;
            Matcher m = regex.matcher(htmlText);
            while (m.find()) {
                i++;
                // A cell starting with the checkbox class begins a new song row and resets the
                // column counter, so the cells after it land in cases 1 to 10 for that row.
                if (m.group().startsWith("<td  class=\"cbbox\">")) {
                    media = new MediaEntity();
                    media.id = media.hashCode();
                    result.add(media);
                    i = 0;
                }
                switch (i) {
                    case 1:
                        result.get(result.size() - 1).title = StringUtils
                                .innerText(m.group(1)).trim();
                        break;
                    case 2:
                        result.get(result.size() - 1).author = StringUtils
                                .innerText(m.group(1)).replace("&nbsp;", "").trim();
                        break;
                    case 3:
                        result.get(result.size() - 1).album = StringUtils
                                .innerText(m.group(1)).replace("&nbsp;", "").trim();
                        break;
                    case 6:
                        Matcher m2 = pUrl.matcher(m.group(1));
                        if (m2.find()) {
                            // The captured path is relative, so the site host is prepended.
                            result.get(result.size() - 1).url = "http://mp3.sogou.com" + m2.group(1);
                        }
                        break;
                    case 8:
                        try {
                            // Sizes are given in megabytes: "3.5M" becomes 3.5 * 1024 * 1024 =
                            // 3670016 bytes; text that is not a number leaves size 0.
                            result.get(result.size() - 1).size = (int) (1024 * (1024 * Double.parseDouble(StringUtils.innerText(m
                                    .group(1)).replace("M", ""))));
                        } catch (NumberFormatException e) {
                            result.get(result.size() - 1).size = 0;
                        }
                        break;
                    case 9:
                        result.get(result.size() - 1).format = StringUtils
                                .innerText(m.group(1).trim());
                        break;
                    case 10:
                        m2 = pSpeed.matcher(m.group(1));
                        if (m2.find()) {
                            // The digits in the spdbar class name become the speed, e.g. spdbar4
                            // gives 4.
                            result.get(result.size() - 1).speed = Integer
                                    .parseInt(StringUtils.innerText(m2.group(1)));
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        return result;
    }

    @Override
    public String parseMP3Url(String htmlText) {
        Pattern pMp3Url = Pattern.compile("<div class=\"dl\"><a href=\"(.*?)\"");
        Matcher m = pMp3Url.matcher(htmlText);
        String mp3URL = null;
        // Only the first dl link is taken; null when none is found.
        if (m.find()) {
            mp3URL = m.group(1);
        }
        return mp3URL;
    }

}
