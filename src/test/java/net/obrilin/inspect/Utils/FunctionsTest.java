package net.obrilin.inspect.Utils;

import com.mapbox.mapboxsdk.geometry.LatLng;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The shared helper rules the app rests on (plain JUnit: none of these touch an Android class).
 */
public class FunctionsTest {

    @Test
    public void isoAndReadableDatesConvertBothWays() {
        assertEquals("15/03/2025", Functions.convertIsoDateToReadable("2025-03-15"));
        // Text after the date (a time) is ignored.
        assertEquals("01/03/2025", Functions.convertIsoDateToReadable("2025-03-01 08:00:00"));
        assertEquals("2025-03-15", Functions.covertReadableToIso("15/03/2025"));
        assertEquals("2024-09-30", Functions.covertReadableToIso(Functions.convertIsoDateToReadable("2024-09-30")));
        assertEquals("05/01/2025", Functions.convertIsoDateToReadable(Functions.covertReadableToIso("05/01/2025")));
        assertEquals(Functions.getCurrentDateReadable(), Functions.convertIsoDateToReadable(Functions.covertReadableToIso(Functions.getCurrentDateReadable())));
        // No date: "" to show, null to send.
        assertEquals("", Functions.convertIsoDateToReadable(null));
        assertNull(Functions.covertReadableToIso(""));
    }

    @Test
    public void hoursShowAsHoursAndRoundedMinutes() {
        assertEquals("6h 30m", Functions.getHumanReadableTime(6.5f));
        assertEquals("4h 15m", Functions.getHumanReadableTime(4.25f));
        assertEquals("0h 05m", Functions.getHumanReadableTime(0.0833f));
        // 59.94 minutes round to 60, which carries into the hours.
        HoursMinutes carried = new HoursMinutes(1.999f);
        assertEquals(2, carried.hours);
        assertEquals(0, carried.minutes);
        assertEquals("2h 00m", Functions.getHumanReadableTime(1.999f));
    }

    @Test
    public void distanceTakesLatitudesThenLongitudesThenElevations() {
        // One degree along a meridian is 6371 km * pi / 180.
        assertEquals(111194.93, Functions.distance(0, 1, 0, 0, 0, 0), 0.1);
        // 0.01 degree of longitude at latitude 41.6 (the seed parcels): about 831 m.
        assertEquals(831.5, Functions.distance(41.6, 41.6, 1.80, 1.81, 0, 0), 0.5);
        assertEquals(30, Functions.distance(41.6, 41.6, 1.8, 1.8, 100, 130), 1e-9);
    }

    @Test
    public void centroidIsLatLonOfThePolygonArea() {
        // The first seed parcel, as latitude, longitude pairs with its closing point.
        double[] square = {41.600, 1.800, 41.600, 1.802, 41.602, 1.802, 41.602, 1.800, 41.600, 1.800};
        assertArrayEquals(new double[]{41.601, 1.801}, Functions.computeCentroid(square), 1e-9);
        // An L shape: the area centroid, not the mean of its corners.
        double[] lShape = {0, 0, 0, 2, 1, 2, 1, 1, 2, 1, 2, 0};
        assertArrayEquals(new double[]{5.0 / 6, 5.0 / 6}, Functions.computeCentroid(lShape), 1e-9);
        // No area: the mean of the points.
        assertArrayEquals(new double[]{41.5, 1.5}, Functions.computeCentroid(new double[]{41, 1, 42, 2}), 1e-9);
    }

    @Test
    public void parcelCoordinatesTextGivesLatLngPoints() {
        String ring = "[[[1.8000,41.6000],[1.8020,41.6000],[1.8020,41.6020],[1.8000,41.6020],[1.8000,41.6000]]]";
        List<LatLng> points = Functions.getPointsFromGeoJSON(ring);
        assertEquals(5, points.size());
        assertEquals(41.6, points.get(0).getLatitude(), 1e-9);
        assertEquals(1.8, points.get(0).getLongitude(), 1e-9);
        assertEquals(1.802, points.get(1).getLongitude(), 1e-9);
        assertEquals(41.602, points.get(2).getLatitude(), 1e-9);
        // A whole geometry object gives the same points.
        List<LatLng> fromGeometry = Functions.getPointsFromGeoJSON("{\"type\":\"Polygon\",\"coordinates\":" + ring + "}");
        assertEquals(5, fromGeometry.size());
        assertEquals(41.602, fromGeometry.get(3).getLatitude(), 1e-9);
        // Unreadable text: an empty list, never null.
        assertTrue(Functions.getPointsFromGeoJSON("not json").isEmpty());
        assertTrue(Functions.getPointsFromGeoJSON("").isEmpty());
    }

    @Test
    public void sha1HashIsLowercaseHex() {
        assertEquals("e5e9fa1ba31ecd1ae84f75caaa474f3a663f05f4", Functions.sha1Hash("secret"));
    }

    @Test
    public void incidenceIsShareOfNonZeroAndSeverityTheMean() {
        IncidenceSeverityCalculator none = new IncidenceSeverityCalculator();
        assertEquals(0, none.getIncidence(), 0);
        assertEquals(0, none.getSeverity(), 0);

        IncidenceSeverityCalculator calc = new IncidenceSeverityCalculator();
        calc.processValue(0);
        calc.processValue(10);
        calc.processValue(20);
        assertEquals(66.67, calc.getIncidence(), 1e-9);
        assertEquals(10.0, calc.getSeverity(), 1e-9);
    }
}
