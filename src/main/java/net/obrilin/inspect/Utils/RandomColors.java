/*
 * Hands out colors from a fixed palette so that no color repeats until the whole palette is used,
 * then reshuffles for the next round.
 */
package net.obrilin.inspect.Utils;

import java.util.Arrays;
import java.util.Collections;
import java.util.Stack;

public class RandomColors {

    private Stack<Integer> colors;
    private Stack<Integer> recycle;

    public RandomColors() {
        this.colors = new Stack<>();
        this.recycle = new Stack<>();

        // The palette starts in recycle, so the first getColor call finds colors empty and
        // shuffles; the literals are ARGB ints with full alpha.
        this.recycle.addAll(Arrays.asList(
                0xfff44336,
                0xffe91e63,
                0xff9c27b0,
                0xff673ab7,
                0xff3f51b5,
                0xff2196f3,
                0xff03a9f4,
                0xff00bcd4,
                0xff009688,
                0xff4caf50,
                0xff8bc34a,
                0xffcddc39,
                0xffffeb3b,
                0xffffc107,
                0xffff9800,
                0xffff5722,
                0xff795548,
                0xff9e9e9e,
                0xff607d8b,
                0xff333333));

    }

    public int getColor() {
        // With 20 entries, calls 1 to 20 drain colors into recycle, and call 21 moves all 20 back
        // and reshuffles.
        if (colors.size() == 0) {
            while(!recycle.isEmpty()){
                colors.push(recycle.pop());
            }
            Collections.shuffle(colors);
        }
        Integer color = colors.pop();
        recycle.push(color);
        return color;
    }
}
