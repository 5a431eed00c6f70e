/*
 * Callback that receives a raw List of curves when they change.
 */
package app.config;

import java.util.List;

public interface CurvesListener {
    void onCurvesChanged(List curves);
}
