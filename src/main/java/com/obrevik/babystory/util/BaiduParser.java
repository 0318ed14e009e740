package com.obrevik.babystory.util;

import com.obrevik.babystory.model.MediaEntity;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class BaiduParser implements ISearchParser {
    public static final String CHARSET = "GBK";
    
    @Override
    public String getMP3RequestUrl(MediaEntity mp3Entity) {
        String mp3URL = null;
        try {
            mp3URL = "http://box.zhangmen.baidu.com/x?op=12&count=1&title="
                    + URLEncoder.encode(mp3Entity.title, CHARSET)
                    + "$$" + URLEncoder.encode(mp3Entity.author, CHARSET)
                    + "$$$$";
            System.out.println(mp3URL);
        } catch (UnsupportedEncodingException e) {
            Utility.printStackTrace(e);
        }
        return mp3URL;
    }

    
    @Override
    public String getSearchPortal(String keyword) {
        String result = null;
        try {
            result = "http://mp3.baidu.com/m?f=ms&tn=baidump3"
                        + "&ct=134217728&lf=&rn=&word="
                        + URLEncoder.encode(keyword, CHARSET)
                        + "&lm=-1";
        } catch (UnsupportedEncodingException e) {
            Utility.printStackTrace(e);
        }
        return result;
    }
    
    @Override
    public ArrayList<MediaEntity> parseHTML(String htmlText) {
        ArrayList<MediaEntity> result = null;
        
        int start = htmlText.indexOf(
                        "<table class=\"table-song-list\"", 0);
        if (start > 0) {
            int end = htmlText.indexOf("</table>", start);
            htmlText = htmlText.substring(start, end + 8);
            result = new ArrayList<MediaEntity>();
            Pattern regex = Pattern.compile("<td [^>]*?>(.*?[\\r\\n]*.*?)</td>");
            Pattern pContent = Pattern.compile("<a href=\"(.*?)\"");
            Pattern pSpeed = Pattern.compile("<div class=\"bar-link-speed speed_5\">(.*?)</div>");
            
            MediaEntity media;
            Matcher m = regex.matcher(htmlText);
            while (m.find()) {
                if (m.group().startsWith("<td class=\"first\">")) {
                    result.add(new MediaEntity());
                    media = result.get(result.size() - 1);
                    media.id = Integer.parseInt(StringUtils.innerText(m.group(1)));
                } else if (m.group().startsWith("<td class=\"second\">")) {
                    media = result.get(result.size() - 1);
                    media.title = StringUtils.innerText(m.group(1)).trim();
                } else if (m.group().startsWith("<td class=\"third\">")) {
                    media = result.get(result.size() - 1);
                    media.author = StringUtils.innerText(m.group(1)).replace("&nbsp;", "").trim();
                } else if (m.group().startsWith("<td class=\"fourth\">")) {
                    media = result.get(result.size() - 1);
                    media.album = StringUtils.innerText(m.group(1)).replace("&nbsp;", "").trim();
                } else if (m.group().startsWith("<td class=\"down\">")) {
                    // 下载列不读取
                } else if (m.group().startsWith("<td class=\"seventh\">")) {
                    media = result.get(result.size() - 1);
                    try {
                        media.size = (int) (1024 * (1024 * Double.parseDouble(
                                StringUtils.innerText(m.group(1)).replace("M", ""))));
                    } catch (NumberFormatException e) {
                        media.size = 0;
                    }
                } else if (m.group().startsWith("<td class=\"eighth\">")) {
                    media = result.get(result.size() - 1);
                    media.format = StringUtils.innerText(m.group(1).trim());
                } else if (m.group().startsWith("<td class=\"ninth\">")) {
                    Matcher m2 = pSpeed.matcher(m.group(1));
                    if (m2.find()) {
                        media = result.get(result.size() - 1);
                        media.speed = Integer.parseInt(StringUtils.innerText(m2.group(1)));
                    }
                }
            }
        }
        return result;
    }
    
    @Override
    public String parseMP3Url(String xmlText) {
        String mp3URL = null;
        
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            // 不解析外部实体
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException e) {
            // 解析器不支持这些特性时保持默认设置
        }
        DocumentBuilder db;
        Document doc;
        try {
             InputStream input = new ByteArrayInputStream(xmlText.getBytes(CHARSET));
            db = dbf.newDocumentBuilder();
            doc = db.parse(input);
            NodeList encode = doc.getElementsByTagName("encode");
            NodeList decode = doc.getElementsByTagName("decode");
            if (encode.getLength() > 0 && decode.getLength() > 0) {
                // 随机分离一个
                Random random = new Random();
                int n = 0;
                int i = 0;
                int length = encode.getLength();
                
                do {
                    n = 0;
                    if ((encode.getLength() - 1) > 0) {
                        n = random.nextInt(encode.getLength());
                    }
                    System.out.println("random:" + n + ", len:" + (encode.getLength() - 1));
                    String mp3SiteUrl = encode.item(n).getChildNodes().item(0).getNodeValue();
                    String mp3Name = decode.item(n).getChildNodes().item(0).getNodeValue();
                    mp3SiteUrl = mp3SiteUrl.substring(0, mp3SiteUrl.lastIndexOf("/") + 1) + mp3Name;
                    
                    mp3URL = URLEncoder.encode(mp3SiteUrl, CHARSET).replace("%2F", "/")
                            .replace("%3A", ":").replace("%3F", "?")
                            .replace("%3D", "=").replace("%2D", "-")
                            .replace("%5F", "_");
                    System.out.println("encodeUrl:" + mp3URL);
                    
                    if (mp3Name.endsWith(".rm")
                            || mp3Name.endsWith(".flash")
                            || mp3Name.endsWith(".ram")) {
                        // 假如是rm、flash、ram文件，重新随机
                        mp3URL = null;
                        i++;
                        continue;
                    } else {
                        // 其他文件直接播放
                        break;
                    }
                } while (i < length);
            }
        } catch (ParserConfigurationException e) {
            Utility.printStackTrace(e);
        } catch (SAXException e) {
            Utility.printStackTrace(e);
        } catch (IOException e) {
            Utility.printStackTrace(e);
        }
        return mp3URL;
    }
}
