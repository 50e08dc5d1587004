/*
 * Declares the single method an implementer uses to receive a list of worker ids.
 */
package net.obrilin.inspect.Views.Fragments.Interfaces;

import java.util.List;

public interface IWorkOrdersFragment{
    void setAssignedWorkerIds(List<Long> workerIds);
}
