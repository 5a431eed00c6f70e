package app.curve2;

import app.coordinator.ModulusKeys;
import app.model.WellCurveRef;

import java.util.Comparator;

/**
 * Comparator for {@link WellCurveRef} entries that orders by start depth (smaller starts before larger starts),
 * placing entries without a name or a valid start depth at the end.
 */
public final class DepthComparator implements ModulusKeys, Comparator {

    @Override
    public final int compare(Object obj1, Object obj2) {
        WellCurveRef sObj1 = (WellCurveRef) obj1;
        WellCurveRef sObj2 = (WellCurveRef)obj2;

        // check the state of all of our values
        boolean vObj1 = sObj1 != null && LasUtils.hasText(sObj1.name) && LasUtils.isFiniteValue(sObj1.start);
        boolean vObj2 =sObj2 != null  && LasUtils.hasText(sObj2.name) && LasUtils.isFiniteValue(sObj2.start);

        // if both are invalid, return a zero sort value
        if (!vObj1 && !vObj2) return 0;

        // if the first obj is valid, then if second is invalid, it comes first, else it comes next
        if (vObj1) {
            if (!vObj2) return -1;
            if (Math.abs(sObj1.start - sObj2.start) < ULP_TOLERANCE) return 0;
            if (sObj1.start < sObj2.start) return -1;
        }
        // obj1 not valid, obj2 then comes first
        return 1;
    }
}
