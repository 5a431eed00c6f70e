/*
 * Shows a list of curves in one graph track, with a vertical depth slider beside it and a format
 * button and caption above it. onCurvesChanged stores the list, optionally without repeats, and
 * passes it to the track. It then resets the slider to the track's range and pushes the slider's
 * selection back to the track through stateChanged. Later slider moves and wheel scrolling over
 * the track come back through stateChanged. The format button only works while the stored list is
 * non-empty.
 */
package app.chart;

import app.config.CurvesListener;
import app.config.FormatEditorDialog;
import app.coordinator.MessageBuilder;
import app.curve2.AppLog;
import app.curve2.LasUtils;
import app.layout.TableLayout;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Shows the curve versions of one well together in one depth track, with a depth slider and a format button.
 */
public class CurveListPanel extends FormatEditorDialog implements CurvesListener, ActionListener, ChangeListener {

    /**
     * Package-private rather than private, so other classes in this package can reach the track
     * directly.
     */
    StatisticsSeries leftPanel = null;
    private XAxisModel depthSlider = null;
    private JButton formatButton = null;
    private JLabel messageLabel = null;
    /**
     * A fresh copy on each onCurvesChanged call, so later changes to the caller's list do not
     * reach the track; null before the first call and after a null list.
     */
    private List series = null;
    private boolean uniqueOnly = false;

    public CurveListPanel() {
        super();
        // A grid of two rows and two columns, with the four components below placed one per cell.
        TableLayout layout = new TableLayout(this, new Insets(2, 2, 2, 2));
        layout.addRow(20);
        layout.addRow(1.0);
        layout.addColumn(24);
        layout.addColumn(1.0);
        layout.setGap(1, 0);
        formatButton = createButton("t15_Btn_CrvDisp_Format", "format_curves", new Dimension(16, 16));
        messageLabel = new JLabel(" ", SwingConstants.CENTER);
        leftPanel = createGraphPanel(0.15, 0.15);
        // These starting bounds stay only until onCurvesChanged gets a track range whose bounds
        // are all finite.
        depthSlider = new XAxisModel(this, 1, 0.0F, 20000.0F);
        layout.addComponent(formatButton, 0, 0, 1, 1, -4, -4);
        layout.addComponent(messageLabel, 1, 0, 1, 1, -4, -4);
        layout.addComponent(depthSlider, 0, 1, 1, 1, -4, -4);
        layout.addComponent(leftPanel, 1, 1, 1, 1, -4, -4);
        depthSlider.setOpaque(false);
        depthSlider.setDelay(2);
        depthSlider.addChangeListener(this);
        // Scrolling the mouse wheel over the track is handled by the slider, so it moves the same
        // selection as dragging.
        leftPanel.addMouseWheelListener(depthSlider);
        // Stays disabled until onCurvesChanged receives a non-empty list.
        formatButton.setEnabled(false);
    }

    /** The track that draws the curves; subclasses may style it. */
    protected StatisticsSeries createGraphPanel(double leftMargin, double rightMargin) {
        return new StatisticsSeries(leftMargin, rightMargin);
    }

    /** Shows each curve version once even when it is passed several times. */
    public final CurveListPanel enableUniqueOnly(boolean uniqueOnly) {
        this.uniqueOnly = uniqueOnly;
        return this;
    }

    /** The caption above the track, e.g. the well name (null clears it). */
    public final void setMessage(String message) {
        // Null or blank text shows a single space, the same text the constructor starts the label
        // with.
        messageLabel.setText(LasUtils.hasText(message) ? message : " ");
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public final List getSeries() {
        return series;
    }

    @Override
    public final void onCurvesChanged(List curves) {
        // LinkedHashSet drops repeats by equals and keeps first-seen order, so [A, B, A] becomes
        // [A, B]; without uniqueOnly the list is copied as given.
        series = (curves == null) ? null : new ArrayList(uniqueOnly ? new LinkedHashSet(curves) : curves);
        leftPanel.setSeries(series);
        double[] range = leftPanel.getStatRange();
        // If either bound is not finite, the slider keeps its previous range and selection.
        if (LasUtils.allFinite(range)) {
            depthSlider.setRange(range[0], range[1]);
            // The selection is reset to the whole range, so any earlier zoom is dropped for each
            // new list.
            depthSlider.setValues((float) range[0], (float) range[1]);
        }
        // stateChanged ignores its event, so calling it with null applies the slider's current
        // selection to the track here.
        stateChanged(null);
        formatButton.setEnabled(series != null && !series.isEmpty());
        revalidate();
        repaint();
    }

    /** Shows the depths the slider selects. */
    @Override
    public final void stateChanged(ChangeEvent e) {
        // The slider's lower and upper values become the track's shown depth window.
        leftPanel.setRange(new double[] { depthSlider.getLowerValue(), depthSlider.getUpperValue() });
        leftPanel.repaint();
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        try {
            // Each button action is logged through MessageBuilder before it is handled.
            MessageBuilder.of("005_Context", "M3ZoomCverListPanel: " + e.getActionCommand()).setRetries(-3).setSync(false).send();
            if ("format_curves".equals(e.getActionCommand()) && series != null && !series.isEmpty()) {
                // The dialog edits the stored list's formats; its callback repaints this panel so
                // the changes show.
                showDialog(series, event -> repaint());
            }
        }
        catch (Exception ex) {
            // Any exception is logged and not rethrown, so a failing action leaves the panel
            // usable.
            AppLog.logException("CurveListPanel.actionPerformed", ex);
        }
    }

    @Override
    public final void paintComponent(Graphics g) {
        super.paintComponent(g);
        g.setColor(Color.white);
        // The white fill and gray border are drawn after super.paintComponent, so the background
        // does not paint over them; the width and height minus one keep the border inside the
        // track's bounds.
        g.fillRect(leftPanel.getX(), leftPanel.getY(), leftPanel.getWidth(), leftPanel.getHeight());
        g.setColor(Color.gray);
        g.drawRect(leftPanel.getX(), leftPanel.getY(), leftPanel.getWidth() - 1, leftPanel.getHeight() - 1);
    }
}
