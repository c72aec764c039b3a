package com.ixnodor.agent.app.util;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {
    /**
     * 对给定的字符串进行字符的的替换工作
     * @param ori - 原始字符串
     * @param target - 被替换的字符串
     * @param rep - 替换字符串
     * @return - 如果参数为空，返回原始字符串
     */
    public static String replace(String ori, String target, String rep) {
        if (ori == null || rep == null || target == null) return ori;
        if (ori.indexOf(target) < 0) {
            return ori;
        }
        StringBuilder sb = new StringBuilder();
        //开辟一个临时空间
        StringBuilder sb2 = new StringBuilder();

        int charCount = 0;
        final int len = target.length();
        // sb2 is a sliding window of at most target.length() characters; on a match it is replaced
        // and emptied, else its first character is emitted and the window slides by one. For ori
        // "aab", target "ab": window "aa" fails, emits "a", then "ab" matches.
        for (int i = 0; i < ori.length(); i++) {
            char c = ori.charAt(i);
            sb2.append(c);
            int bufLength = sb2.length();
            if (bufLength == len) {
                if (sb2.toString().equals(target)) {
                    // 替换
                    sb.append(rep);

                    //将临时缓存清空，复用
                    sb2.delete(0, sb2.length());
                } else {
                    sb.append(sb2.charAt(0));
                    //删除头一个字符，其他字符往前面移动
                    sb2.delete(0, 1);
                }
            }
            // charCount is counted but never read.
            charCount++;
        }
        // Flushes the characters still in the window that were too few to form a match.
        sb.append(sb2);
        return sb.toString();
    }

    /**
     * 对给定的字符串进行字符的的替换工作
     * @param ori - 原始字符串
     * @param rep - 替换字符串
     */
    public static String replace(String ori, char delimiter, String rep) {
        if (ori == null || rep == null) return ori;
        // Returns the original instance unchanged when the delimiter is absent.
        if (ori.indexOf(String.valueOf(delimiter)) < 0) {
            return ori;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ori.length(); i++) {
            char c = ori.charAt(i);
            if (c == delimiter) {
                sb.append(rep);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * 对给定的字符串，按照给定的字符进行拆分，并返回拆分后的字符串内容
     * @param ori
     * @return
     */
    public static List<String> split(char delimiter, String ori) {
        List<String> rtn = new ArrayList<String>();
        if (ori == null) return rtn;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ori.length(); i++) {
            char c = ori.charAt(i);
            if (c == delimiter) {
                // Empty pieces are dropped, so ",a,,b," gives ["a", "b"] and "" or null gives an
                // empty list.
                if (sb.length() > 0) {
                    if (sb.length() > 0) {
                        rtn.add(sb.toString());
                        sb.delete(0, sb.length());
                    }
                }
            } else {
                sb.append(c);
            }
        }
        if (sb.length() > 0) {
            rtn.add(sb.toString());
        }
        return rtn;
    }

    /**
     * Generate a unique string
     * @return
     */
    public static String getUniqueID(){
        final String devicesID = new UUID(System.currentTimeMillis(),System.nanoTime()).toString();
        final String timeMillis= String.valueOf(System.currentTimeMillis())+String.valueOf(System.nanoTime()) ;
        // The result depends only on two string hashes; both 32-bit ints are widened to longs to
        // fill the UUID halves.
        UUID deviceUuid = new UUID(devicesID.hashCode(), devicesID.hashCode() | timeMillis.hashCode());
        return deviceUuid.toString();
    }

    /**
     * Check if the URL contains a target domain name
     * @param url
     * @param domain
     * @return
     */
    public static boolean hasDomain(String url,String domain){
        boolean hasDomain = false;
        try{
            URL url1 = new URL(url);
            String str = url1.getHost();
            // The host is the domain or one of its subdomains, so "b.com" matches host "sub.b.com"
            // but not "ab.com"; a malformed URL gives false.
            if(str.equals(domain) || str.endsWith("." + domain)){
                hasDomain = true;
            }
        }catch(Exception ex){
            hasDomain = false;
            ex.printStackTrace();
        }
        return hasDomain;
    }

    /**
     * Get the domain name of the URL
     * @param url
     * @return
     */
    public static String getDomain(String url){
        String domain ;
        try{
            URL url1 = new URL(url);
            domain = url1.getHost();
        }catch(Exception ex){
            // On a parse failure the input is returned unchanged.
            domain = url;
        }
        return domain;
    }

    public static String parseUrlDomain(String url){
        if (url != null) {
            String urlToDeal;
            if ((url.toLowerCase().startsWith("http://")) || (url.toLowerCase().startsWith("https://"))) {
                urlToDeal = url;
            } else {
                urlToDeal = "http://" + url;
            }
            String pattern = "://[^/]+";
            String domainStr = "";
            Pattern r = Pattern.compile(pattern);
            Matcher m = r.matcher(urlToDeal);
            if (m.find()) {
                // Drops the leading "://"; the match stops at the first "/", so port and query
                // remain unless trimmed below.
                domainStr = m.group().substring(3);
            }
            if (domainStr.trim().indexOf("?") > -1) {
                domainStr = domainStr.substring(0, domainStr.indexOf("?"));
            }
            return domainStr;
        } else {
            return "";
        }
    }
    /**
     * Check whether the timestamp is a millisecond timestamp (13 digits)
     *
     * @param timestamp
     * @return boolean
     */
    public static boolean isTimestamp(long timestamp) {
        boolean result = false;
        try {
            String strTimestamp = timestamp + "";
            // Judged by digit count only: any 13-digit value passes, and a negative value's "-"
            // counts as a character.
            if (strTimestamp.length() == 13) {
                result = true;
            }
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * Check if the string is empty
     *
     * @param str
     * @return true is empty, else is false.
     */
    public static boolean isEmpty(String str) {
        if (str == null) {
            return true;
        }
        if (str.equals("")) {
            return true;
        }
        if (str.trim().equals("")) {
            return true;
        }
        return false;
    }

    /**
     * substring the url, cut the given suffix from the ending
     *
     * @param str
     * @return
     */
    public static String substringReduce(String str, String split) {
        if (str == null) {
            return str;
        }
        try {
            // A null suffix throws inside the try and the string is returned unchanged.
            if (str.endsWith(split)) {
                str = str.substring(0, str.length() - split.length());
            }
        } catch (Exception ex) {
        }
        return str;
    }

    /**
     * add the given prefix to the beginning if it is missing
     *
     * @param str
     * @return
     */
    public static String substringAdd(String str, String split) {
        if (str == null) {
            return str;
        }
        try {
            if (str.startsWith(split)) {
            } else {
                str = split + str;
            }
        } catch (Exception ex) {
        }
        return str;
    }

    /**
     * Remove all whitespace from a string
     * @param configContent
     * @return
     */
    public static String replace(String configContent) {
        String dest = "" ;
        if (configContent!=null && !Objects.equals(configContent, "")) {
            // "\\s*" alone matches every whitespace run, so the tab, CR and LF alternatives never
            // add anything.
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(configContent);
            dest = m.replaceAll("");
        }
        return dest;
    }
}
