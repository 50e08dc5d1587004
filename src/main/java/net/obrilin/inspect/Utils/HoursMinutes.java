package net.obrilin.inspect.Utils;

/**
 * Splits hours given as a decimal number into whole hours and minutes, e.g. 2.5 into 2 and 30.
 * Minutes are rounded; a round-up to 60 carries into the hours (1.999 gives 2 and 0).
 */
public class HoursMinutes {
    public int hours;
    public int minutes;

    public HoursMinutes(float hours) {
        this.hours = (int) hours;
        this.minutes = Math.round((hours - this.hours) * 60);
        if (this.minutes == 60) {
            this.hours++;
            this.minutes = 0;
        }
    }
}
