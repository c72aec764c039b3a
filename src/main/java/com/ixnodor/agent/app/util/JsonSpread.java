package com.ixnodor.agent.app.util;

import java.util.Map;

/**
 * Helpers for the hand-built JSON of the beans.
 */
public class JsonSpread {

    /**
     * The inside of a JSON string literal for text; null gives "".
     */
    public static String escape(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '\\':
                    sb.append("\\\\");
                    break;
                case '"':
                    sb.append("\\\"");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                default:
                    if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

    /**
     * A JSON object text of the map's entries, values as strings; null gives "{}".
     */
    public static String map2Json(Map<?, ?> map) {
        StringBuilder sb = new StringBuilder("{");
        if (map != null) {
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                if (sb.length() > 1) {
                    sb.append(',');
                }
                sb.append('"').append(escape(String.valueOf(entry.getKey()))).append("\":\"")
                        .append(escape(entry.getValue() == null ? "" : String.valueOf(entry.getValue()))).append('"');
            }
        }
        return sb.append('}').toString();
    }
}
