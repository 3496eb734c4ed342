/*
 * Scans page text for stream links and regex groups, and returns plain strings. Both methods
 * return "error" on any exception or out-of-memory, and "notfound" when nothing matches.
 */
package com.ads.request;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;

class M3u8Parser {

    /**
     *
     * @param pageContent input html source
     * @return json array string of m3u8 links
     */
    String parseM3u8Links(String pageContent) {
        try {
            // Line breaks are removed so a link split across lines is rejoined. The appended
            // suffix makes sure a segment follows the last ".m3u8", because split drops trailing
            // empty strings. Its leading space also ends the pattern match.
            String htmlpage = pageContent.replace(Character.toString('\n'),"")
                    .replace(Character.toString('\r'),"")+" graphm3u8";
            ArrayList<String> list_urls = new ArrayList<>();
            Matcher m;
            if(!htmlpage.contains(".m3u8")) return "notfound";
            String[] tab = htmlpage.split("\\.m3u8");
            String tmp_url;
            int i, len = tab.length - 1;
            for (i = 0; i < len; i++) {
                String link = "";
                String t1 = tab[i];
                String t2 = tab[i + 1];
                // A segment with no absolute address before its ".m3u8" gives no link.
                if (!t1.contains("http")) continue;
                // Cutting at the last "http" starts the link at the nearest address before
                // ".m3u8".
                t1 = t1.substring(t1.lastIndexOf("http"));
                m = Pattern.compile("(.*?)(\"|&amp|'|<|http:|https:|rtmp:|rtsp:|#EXT| )").matcher(t2);
                tmp_url = m.find() ? ".m3u8" + m.group(1) : ".m3u8";
                // Stripping backslashes turns escaped JSON such as "http:\/\/" back into a plain
                // address.
                link = (t1 + tmp_url).replace("\\", "");
                if (!link.contains("...") && !list_urls.contains(link))
                    list_urls.add(link);
                else if(20 <= i + 1) break;
            }
            return new JSONArray(list_urls).toString();
        } catch (Exception | OutOfMemoryError e) {
            return "error";
        }
    }

    /**
     * index picks the zero-based match. Matches whose group 1 is null still use up a number. A
     * non-numeric index, or a regex with no group, ends in "error".
     */
    String extractRegexGroup(String pageContent, String regex, String index) {
        try {
            String htmlpage = pageContent.replace(Character.toString('\n'),"")
                    .replace(Character.toString('\r'),"");
            Matcher m;
            m = Pattern.compile(regex).matcher(htmlpage);
            int count = 0;
            int sel = index == null || index.equals("") ? 0 : Integer.parseInt(index);
            while(m.find()){
                String searchstr = m.group(1);
                if(searchstr != null && sel == count) {
                    return searchstr.replace("\\","").trim();
                }
                count++;
            }
            return "notfound";
        } catch (Exception | OutOfMemoryError e) {
            return "error";
        }
    }
}
