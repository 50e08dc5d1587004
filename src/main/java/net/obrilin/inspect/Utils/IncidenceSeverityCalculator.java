package net.obrilin.inspect.Utils;

/**
 * Incidence and severity over a series of readings, the same figures the incidence inspection
 * screen shows: incidence is the percent of readings that are not 0, severity the mean reading.
 * Both are rounded to two decimals and are 0 while there are no readings. Example: readings 0, 10
 * and 20 give incidence 66.67 and severity 10.0.
 */
public class IncidenceSeverityCalculator {
    private int count = 0;
    private int nonZeroCount = 0;
    private double sum = 0;

    public void processValue(double value) {
        count++;
        if (value != 0)
            nonZeroCount++;
        sum += value;
    }

    public double getIncidence() {
        if (count == 0)
            return 0;
        return roundTo2Decimals(((double) nonZeroCount / count) * 100);
    }

    public double getSeverity() {
        if (count == 0)
            return 0;
        return roundTo2Decimals(sum / count);
    }

    private static double roundTo2Decimals(double value) {
        return Math.round(value * 100) / 100.0;
    }
}
