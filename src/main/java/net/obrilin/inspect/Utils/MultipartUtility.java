package net.obrilin.inspect.Utils;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends a multipart/form-data POST (form fields and files) to the backend, with the session's
 * X-Auth-Token and X-Auth-ClientCode headers as RestClient sends them. The connection is opened in
 * the constructor, the parts are written as they are added and finish() reads the reply.
 */
public class MultipartUtility {
    private static final String LINE_FEED = "\r\n";
    private final String boundary;
    private final String charset;
    private final HttpURLConnection httpConn;
    private final OutputStream outputStream;
    private final PrintWriter writer;

    public MultipartUtility(String requestURL, String charset, String apiToken, String clientCode) throws IOException {
        this.charset = charset;
        this.boundary = "===" + System.currentTimeMillis() + "===";

        httpConn = (HttpURLConnection) new URL(requestURL).openConnection();
        httpConn.setUseCaches(false);
        httpConn.setDoOutput(true);
        httpConn.setDoInput(true);
        httpConn.setConnectTimeout(15000);
        httpConn.setReadTimeout(30000);
        httpConn.setRequestMethod("POST");
        httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        httpConn.setRequestProperty("X-Auth-Token", apiToken);
        httpConn.setRequestProperty("X-Auth-ClientCode", clientCode);
        outputStream = httpConn.getOutputStream();
        writer = new PrintWriter(new OutputStreamWriter(outputStream, charset), true);
    }

    /**
     * Adds a form field; a null value is sent as an empty field.
     */
    public void addFormField(String name, String value) {
        writer.append("--").append(boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"").append(name).append("\"").append(LINE_FEED);
        writer.append("Content-Type: text/plain; charset=").append(charset).append(LINE_FEED);
        writer.append(LINE_FEED);
        writer.append(value == null ? "" : value).append(LINE_FEED);
        writer.flush();
    }

    /**
     * Adds a file under the given field name, with the file's own name.
     */
    public void addFilePart(String fieldName, File uploadFile) throws IOException {
        String fileName = uploadFile.getName();
        writer.append("--").append(boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"").append(fieldName)
                .append("\"; filename=\"").append(fileName).append("\"").append(LINE_FEED);
        writer.append("Content-Type: ").append(URLConnection.guessContentTypeFromName(fileName) == null
                ? "application/octet-stream" : URLConnection.guessContentTypeFromName(fileName)).append(LINE_FEED);
        writer.append("Content-Transfer-Encoding: binary").append(LINE_FEED);
        writer.append(LINE_FEED);
        writer.flush();

        FileInputStream inputStream = new FileInputStream(uploadFile);
        try {
            byte[] buffer = new byte[8192];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1)
                outputStream.write(buffer, 0, bytesRead);
            outputStream.flush();
        } finally {
            inputStream.close();
        }
        writer.append(LINE_FEED);
        writer.flush();
    }

    /**
     * Ends the request and returns the reply's lines. A status other than 200 throws IOException.
     */
    public List<String> finish() throws IOException {
        List<String> response = new ArrayList<>();
        writer.append("--").append(boundary).append("--").append(LINE_FEED);
        writer.close();

        try {
            int status = httpConn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK)
                throw new IOException("Server returned non-OK status: " + status);
            BufferedReader reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), charset));
            String line;
            while ((line = reader.readLine()) != null)
                response.add(line);
            reader.close();
        } finally {
            httpConn.disconnect();
        }
        return response;
    }

    /**
     * Ends the request and reads the reply as JSON into the given class.
     */
    public <T> T finishGson(Class<T> classOfT) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (String line : finish())
            sb.append(line);
        return new Gson().fromJson(sb.toString(), classOfT);
    }
}
