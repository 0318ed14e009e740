/*
 * Keeps a table of named regular expressions for validating user input and checks strings either
 * against an entry by key or against a raw expression. The static block fills the public map once
 * at class load. isMatch looks up a key and hands the expression to isMatchRegex, which compiles
 * it and requires the whole input to match.
 */
package com.obrevik.babystory.util;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 常用正则表达式集合
 */
public class RegexUtil {

    /**
     * Public and mutable, so callers can add or replace keyed patterns that isMatch will then use.
     */
    public static Map<String, String> matchExpSet = new HashMap<String, String>();

    static {
        /** 整数/负整数/非负整数/正整数/负数/非正数 **/
        matchExpSet.put("int", "^([+-]?)[0-9]+$");
        // The sign is optional, so "42" and "+42" match while "-42" does not; zero also matches.
        matchExpSet.put("int+", "^([+]?)[0-9]+$");
        matchExpSet.put("int-", "^-[0-9]+$");

        /** 浮点数 **/
        matchExpSet.put("num", "^([+-]?)[0-9]*\\.?[0-9]+$");
        // Unlike the "float" entries, the dot is optional here, so "5" and ".5" both match "num+".
        matchExpSet.put("num+", "^([+]?)[0-9]*\\.?[0-9]+$");
        matchExpSet.put("num-", "^-[0-9]*\\.?[0-9]+$");

        /** 浮点数 **/
        matchExpSet.put("float", "^([+-]?)[0-9]*\\.[0-9]+$");
        // A dot is required: ".5" and "3.14" match, "5" does not.
        matchExpSet.put("float+", "^([+]?)[0-9]*\\.[0-9]+$");
        matchExpSet.put("float-", "^-[0-9]*\\.[0-9]+$");

        /** 数字,可以用逗号格式化 **/
        matchExpSet
                .put("double",
                        "^[+-]?(([0-9]{1,3}(\\,[0-9]{3})*)|([0-9]+))(\\.[0-9]{0,16})?$");

        /** Email地址 **/
        matchExpSet
                .put("email",
                        "^\\w+((-\\w+)|(\\.\\w+))*\\@[A-Za-z0-9]+((\\.|-)[A-Za-z0-9]+)*\\.[A-Za-z0-9]+$");

        /** RGB十六进制颜色 **/
        matchExpSet.put("color", "^#[a-fA-F0-9]{6}");

        /** Url地址 **/
        matchExpSet
                .put("url",
                        "^http[s]?:\\/\\/([\\w-]+\\.)+[\\w-]+([\\w-./?%&=]*)?$");

        /** 中文字符 **/
        matchExpSet.put("chinese", "^[\\u4E00-\\u9FA5\\uF900-\\uFA2D]+$");

        /** ASCII 字符 */
        matchExpSet.put("ascii", "^[\\x00-\\xFF]+$");

        /** 邮政编码 **/
        matchExpSet.put("zipcode", "^[0-9]{6}$");

        /** 手机号码 **/
        matchExpSet.put("mobile", "^0{0,1}1[0-9]{10}$");

        /** ip地址 **/
        matchExpSet
                .put("ip4",
                        "^(([0-1]?[0-9]{1,2})|(2[0-4][0-9])|(25[0-5]))\\.(([0-1]?[0-9]{1,2})|(2[0-4][0-9])|(25[0-5]))\\."
                                + "(([0-1]?[0-9]{1,2})|(2[0-4][0-9])|(25[0-5]))\\.(([0-1]?[0-9]{1,2})|(2[0-4][0-9])|(25[0-5]))$");

        /** 非空 */
        matchExpSet.put("notempty", "^[^ ]+$");

        /** 图片 */
        matchExpSet.put("picture",
                "^(.*)\\.(jpg|bmp|gif|ico|pcx|jpeg|tif|png|raw|tga)$");

        /** 压缩文件 */
        matchExpSet.put("rar", "^(.*)\\.(rar|zip|7zip|tgz)$");

        /** 日期 */
        matchExpSet.put("date", "^[0-9]{4}(\\-|\\/|\\.)[0-9]{1,2}\\1[0-9]{1,2}$");

        /** 货币 */
        matchExpSet.put("money", "^[0-9]{1,12}(?:\\.?[0-9]{1,6})?$");
    }

    /**
     * 按照标签的类型进行分类，检查用户输入的类型是否匹配
     * 
     * @param pattern
     * @param input
     * @return False：不匹配 True：匹配
     */
    public static boolean isMatch(String pattern, String input) {
        // An unknown key returns false instead of throwing.
        return matchExpSet.containsKey(pattern) ? isMatchRegex(
                matchExpSet.get(pattern), input) : false;
    }

    /**
     * 检查用户输入是否匹配正则表达式
     * 
     * @param exp
     * @param input
     */
    public static boolean isMatchRegex(String exp, String input) {
        // The expression is compiled on every call; no Pattern is cached.
        Pattern p = Pattern.compile(exp);
        // matches() needs the entire input to match, so an entry with no trailing $, such as
        // "color", still rejects extra text after the hex digits.
        return p.matcher(input).matches();
    }

}
