package net.obrilin.inspect.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.preference.PreferenceManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mapbox.mapboxsdk.geometry.LatLng;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Static helpers shared by the screens, presenters and web service tasks: photo folder, session
 * preferences, dates, distances, the plain form POST and the parcel geometry.
 */
public class Functions {

    /**
     * Dates as the server sends and expects them (ISO, date part) and as the screens show them.
     */
    private static final String ISO_DATE_FORMAT = "yyyy-MM-dd";
    private static final String READABLE_DATE_FORMAT = "dd/MM/yyyy";
    private static final String RANDOM_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final double EARTH_RADIUS_KM = 6371;

    /**
     * The app's photo folder, without a trailing "/": callers append "/" and the file name.
     */
    public static String getPhotosPath(Context context) {
        return context.getExternalFilesDir(null).getAbsolutePath() + "/" + Constants.INSPECT_ROOT_FOLDER;
    }

    /**
     * Turns the bitmap as the camera stored it in the photo at path, following the photo's EXIF
     * orientation. Returns the bitmap unchanged when the photo has no rotation or can't be read.
     */
    public static Bitmap fixRotationData(String path, Bitmap bitmap) {
        if (bitmap == null)
            return null;
        int degrees;
        try {
            ExifInterface exif = new ExifInterface(path);
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
                default:
                    degrees = 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return bitmap;
        }
        if (degrees == 0)
            return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static String getClientCode(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(Constants.SP_CLIENT_CODE, "");
    }

    public static String getApiToken(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(Constants.SP_WEBAPI_TOKEN, "");
    }

    /**
     * The worker id that the user roles download stored; 0 before the first download.
     */
    public static long getWorkerId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(Constants.SP_WORKER_ID, 0);
    }

    /**
     * Formats a time in milliseconds with the given SimpleDateFormat pattern, in the device's
     * time zone.
     */
    public static String getDate(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * "2024-03-05" (or "2024-03-05 10:00:00": text after the date is ignored) becomes
     * "05/03/2024". Null or an unreadable date gives "".
     */
    public static String convertIsoDateToReadable(String isoDate) {
        if (isoDate == null)
            return "";
        try {
            Date date = new SimpleDateFormat(ISO_DATE_FORMAT, Locale.US).parse(isoDate);
            return new SimpleDateFormat(READABLE_DATE_FORMAT, Locale.US).format(date);
        } catch (ParseException e) {
            return "";
        }
    }

    /**
     * The inverse of convertIsoDateToReadable: "05/03/2024" becomes "2024-03-05". An empty or
     * unreadable date gives null, which the request DTOs send as no date.
     */
    public static String covertReadableToIso(String readableDate) {
        if (readableDate == null)
            return null;
        try {
            Date date = new SimpleDateFormat(READABLE_DATE_FORMAT, Locale.US).parse(readableDate);
            return new SimpleDateFormat(ISO_DATE_FORMAT, Locale.US).format(date);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Today in the readable form, e.g. "05/03/2024".
     */
    public static String getCurrentDateReadable() {
        return new SimpleDateFormat(READABLE_DATE_FORMAT, Locale.US).format(new Date());
    }

    /**
     * Date and time of a moment in milliseconds, in the device's date and time formats.
     */
    public static String getReadableFullDateTime(long millis, Context context) {
        Date date = new Date(millis);
        return android.text.format.DateFormat.getDateFormat(context).format(date) + " "
                + android.text.format.DateFormat.getTimeFormat(context).format(date);
    }

    /**
     * Hours as a decimal number shown as hours and minutes, e.g. 2.5 gives "2h 30m".
     */
    public static String getHumanReadableTime(float hours) {
        HoursMinutes hoursMinutes = new HoursMinutes(hours);
        return String.format(Locale.US, "%dh %02dm", hoursMinutes.hours, hoursMinutes.minutes);
    }

    /**
     * Letters and digits, used for unique photo file names.
     */
    public static String getRandomString(int length) {
        Random random = new Random();
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++)
            sb.append(RANDOM_CHARS.charAt(random.nextInt(RANDOM_CHARS.length())));
        return sb.toString();
    }

    /**
     * The number of rows of a cursor that is only counted; the cursor is closed.
     */
    public static int countAndClose(Cursor cursor) {
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    public static void copy(File source, File destination) throws IOException {
        InputStream in = new FileInputStream(source);
        try {
            OutputStream out = new FileOutputStream(destination);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) > 0)
                    out.write(buffer, 0, read);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Distance in metres between two points given by latitude, longitude (degrees) and elevation
     * (metres), in the argument order lat1, lat2, lon1, lon2, el1, el2: the great-circle
     * (haversine) distance combined with the height difference.
     */
    public static double distance(double lat1, double lat2, double lon1, double lon2, double el1, double el2) {
        double latDistance = Math.toRadians(lat2 - lat1);
        double lonDistance = Math.toRadians(lon2 - lon1);
        double a = Math.sin(latDistance / 2) * Math.sin(latDistance / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(lonDistance / 2) * Math.sin(lonDistance / 2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        double metres = EARTH_RADIUS_KM * c * 1000;
        double height = el1 - el2;
        return Math.sqrt(metres * metres + height * height);
    }

    /**
     * Posts params form-encoded to url with the session's X-Auth-Token and X-Auth-ClientCode
     * headers, as RestClient sends them. Returns the reply body, or "" when the call fails or the
     * server answers with another status than 200; never null.
     */
    public static String performPostCall(String url, HashMap<String, String> params, Context context) {
        HttpURLConnection connection = null;
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (body.length() > 0)
                    body.append("&");
                body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append("=")
                        .append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
            }

            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setReadTimeout(15000);
            connection.setConnectTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            connection.setRequestProperty("X-Auth-Token", getApiToken(context));
            connection.setRequestProperty("X-Auth-ClientCode", getClientCode(context));

            Writer writer = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
            writer.write(body.toString());
            writer.close();

            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return "";

            StringBuilder response = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null)
                response.append(line);
            reader.close();
            return response.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    /**
     * SHA-1 of the text's UTF-8 bytes as 40 lowercase hex digits.
     */
    public static String sha1Hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest)
                sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Forgets the session: token, client code, user and role.
     */
    public static void clearPreferences(Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.clear();
        editor.apply();
    }

    /**
     * The points of a parcel's outline from its coordinates text: a GeoJSON polygon geometry or
     * just its coordinates array, positions longitude first, e.g.
     * [[[0.75,41.71],[0.76,41.71],[0.76,41.72],[0.75,41.71]]]. The first ring is read (the outer
     * ring of the first polygon). Text that can't be read gives an empty list, never null.
     */
    public static List<LatLng> getPointsFromGeoJSON(String coordinates) {
        List<LatLng> points = new ArrayList<>();
        try {
            JsonElement element = new JsonParser().parse(coordinates);
            if (element.isJsonObject())
                element = element.getAsJsonObject().get("coordinates");
            // Goes down the first elements until it reaches the array of positions.
            while (element.isJsonArray() && element.getAsJsonArray().size() > 0
                    && element.getAsJsonArray().get(0).isJsonArray()
                    && element.getAsJsonArray().get(0).getAsJsonArray().size() > 0
                    && element.getAsJsonArray().get(0).getAsJsonArray().get(0).isJsonArray()) {
                element = element.getAsJsonArray().get(0);
            }
            for (JsonElement position : element.getAsJsonArray()) {
                JsonArray lonLat = position.getAsJsonArray();
                points.add(new LatLng(lonLat.get(1).getAsDouble(), lonLat.get(0).getAsDouble()));
            }
        } catch (Exception e) {
            e.printStackTrace();
            points.clear();
        }
        return points;
    }

    /**
     * Centroid of the polygon whose vertices come as latitude, longitude pairs
     * [lat1, lon1, lat2, lon2, ...]; returns [lat, lon]. A polygon with no area (fewer than three
     * points, or all in a line) gives the mean of its points.
     */
    public static double[] computeCentroid(double[] latLonPairs) {
        int n = latLonPairs.length / 2;
        if (n == 0)
            return new double[]{0, 0};
        // Worked relative to the first point, so small parcels keep their precision.
        double lat0 = latLonPairs[0];
        double lon0 = latLonPairs[1];
        double area = 0;
        double lat = 0;
        double lon = 0;
        for (int i = 0; i < n; i++) {
            int j = (i + 1) % n;
            double x0 = latLonPairs[2 * i] - lat0;
            double y0 = latLonPairs[2 * i + 1] - lon0;
            double x1 = latLonPairs[2 * j] - lat0;
            double y1 = latLonPairs[2 * j + 1] - lon0;
            double cross = x0 * y1 - x1 * y0;
            area += cross;
            lat += (x0 + x1) * cross;
            lon += (y0 + y1) * cross;
        }
        if (area == 0) {
            lat = 0;
            lon = 0;
            for (int i = 0; i < n; i++) {
                lat += latLonPairs[2 * i];
                lon += latLonPairs[2 * i + 1];
            }
            return new double[]{lat / n, lon / n};
        }
        area = area / 2;
        return new double[]{lat0 + lat / (6 * area), lon0 + lon / (6 * area)};
    }
}
