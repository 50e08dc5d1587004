/*
 * Form.read takes the whole request body and picks a reader by Content-Type. A multipart body is
 * cut into parts at the boundary, and each part's headers are split from its content at the first
 * blank line. Parts with a filename go to files with their byte count; other named parts go to
 * fields. Any other body is parsed as URL-encoded pairs, where a repeated name keeps its first
 * position but takes the last value. A multipart type without a boundary leaves the form empty.
 */
package net.obrilin.inspect.stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the stand-in for the app's backend, which can't be had here: reads what the app posts,
 * form-urlencoded bodies (Functions.performPostCall), multipart/form-data bodies with fields and
 * files (MultipartUtility) and query strings.
 */
public class Form {

    public final Map<String, String> fields = new LinkedHashMap<>();
    /** Part name -> {"filename", "size"} of every file part. */
    public final JsonObject files = new JsonObject();

    public String get(String name) {
        return fields.get(name);
    }

    public static Form read(HttpExchange exchange) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Form form = new Form();
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
            if (m.find())
                form.readMultipart(new String(body, StandardCharsets.ISO_8859_1), "--" + m.group(1));
        } else {
            form.fields.putAll(query(new String(body, StandardCharsets.UTF_8)));
        }
        return form;
    }

    /** name=value pairs joined by '&', URL-encoded (a query string or a form body). */
    public static Map<String, String> query(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty())
            return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            map.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return map;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0)
            out.write(buffer, 0, n);
        return out.toByteArray();
    }

    // The body is read as ISO-8859-1 (one char per byte), so file sizes come out in bytes and
    // field values are turned back into bytes and decoded as UTF-8.
    private void readMultipart(String body, String delimiter) {
        int pos = body.indexOf(delimiter);
        while (pos >= 0 && !body.startsWith("--", pos + delimiter.length())) {
            int start = body.indexOf("\n", pos) + 1;
            int end = body.indexOf(delimiter, start);
            if (start == 0 || end < 0)
                break;
            String part = body.substring(start, end);
            part = part.substring(0, part.length() - (part.endsWith("\r\n") ? 2 : part.endsWith("\n") ? 1 : 0));
            int split = part.indexOf("\r\n\r\n");
            int gap = 4;
            if (split < 0) {
                split = part.indexOf("\n\n");
                gap = 2;
            }
            if (split >= 0) {
                String headers = part.substring(0, split);
                String content = part.substring(split + gap);
                String name = attribute(headers, "name");
                String fileName = attribute(headers, "filename");
                if (fileName != null) {
                    JsonObject file = new JsonObject();
                    file.addProperty("filename", fileName);
                    file.addProperty("size", content.length());
                    files.add(name, file);
                } else if (name != null) {
                    fields.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
            pos = end;
        }
    }

    private static String attribute(String headers, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }
}
