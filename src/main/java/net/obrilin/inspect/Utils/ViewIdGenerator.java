/*
 * Generates process-unique view ids: below API 17 from a shared atomic counter, otherwise through
 * View.generateViewId.
 */
package net.obrilin.inspect.Utils;

import android.os.Build;
import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

public class ViewIdGenerator {

    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    public static int generateViewId() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            for (;;) {
                final int result = sNextGeneratedId.get();
                // Wrap back to 1 once the value passes 0x00FFFFFF.
                int newValue = result + 1;
                if (newValue > 0x00FFFFFF) newValue = 1;
                // If another thread changed the counter since get(), the swap fails and the loop
                // retries, so two callers never get the same id.
                if (sNextGeneratedId.compareAndSet(result, newValue)) {
                    return result;
                }
            }
        } else {
            return View.generateViewId();
        }
    }

}
