/*
 * Graph half of the curve selection panel: rows are filtered through the owning panel's
 * graphMapper, and the plot panel draws each CurveVersion as the well curve it returns.
 */
package app.config;

import java.util.function.Function;

import app.chart.CurveListPanel;
import app.chart.MappedTrackPanel;
import app.chart.Series;
import app.chart.StatisticsSeries;
import app.curve.CurveVersion;

final class CurveGraphView extends CurveListPanel {

    private CurveSelectPanel owner;

    CurveGraphView(final CurveSelectPanel selectPanel) {
        super();
        this.owner = selectPanel;
    }

    @Override
    protected final Function createRowFilterFormat() {
        return this.owner.graphMapper;
    }

    @Override
    protected final StatisticsSeries createGraphPanel(final double width, final double height) {
        // Each series comes from CurveVersion.getWellCurve, the same mapping graphMapper applies
        // to rows.
        return (new MappedTrackPanel(0.1, 0.1, (Function<CurveVersion, Series>) g -> g.getWellCurve()));
    }
}
