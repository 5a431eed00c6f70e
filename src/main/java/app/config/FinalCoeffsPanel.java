/*
 * Shows the coefficients from the most recent analysis run as a read-only HTML page. Run-finished
 * and project-ready notifications arrive through accept, which updates the stored RunResults. It
 * then rebuilds the HTML with one table column per usable interval, each listing final, initial
 * and changed coefficient tables, and collects one chart per interval into a separate container.
 * The editor text is applied later on the Swing event thread through TextComponentTask.
 */
package app.config;

import java.awt.BorderLayout;
import java.awt.SystemColor;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import app.chart.MatrixPanel;
import app.coordinator.InfoCoordinator;
import app.coordinator.MessageBuilder;
import app.coordinator.PairCallback;
import app.curve.CoefficientModel;
import app.curve.CurveData;
import app.curve.M3Optimization;
import app.curve.RunResults;
import app.curve2.AppLog;
import app.curve2.LasUtils;
import app.curve2.ScaleType;
import app.model.ScanSettings;

/** "Coefficients" tab of the analysis results viewer, built as an HTML page enumerating the coefficients for each optimized interval. */
public final class FinalCoeffsPanel extends BasePanel implements PairCallback
{
	//
	// Variable(s)
	//

	/** Result data from the most recent run */
	private RunResults results = null;

	/** Container that collects a chart for each interval */
	private JPanel container = null;

	/** A text/HTML panel to display html-based information */
	private JEditorPane editor = null;


	//
	// Method(s)
	//

	/**
	 * Creates and initializes the result panel.  Registers this class as a listener via
	 * the {@link InfoCoordinator} mechanism.
	 */
	public FinalCoeffsPanel()
	{
		super("g5_Grp_Results ... t53_Tab_Coefficients");
		final FinalCoeffsPanel me = this;
		me.setLayout(new BorderLayout());
		me.setBorder(new EmptyBorder(8, 8, 8, 8));
		// The container only collects the per-interval chart panels; the scroll pane around the
		// editor is the one child placed in this panel's layout here.
		me.container = new JPanel();
		me.editor = new JEditorPane();
		me.add(BorderLayout.CENTER, new JScrollPane(me.editor));
		me.editor.setOpaque(true);
		me.editor.setEditable(false);
		me.editor.setBackground(SystemColor.control);
		me.editor.setContentType("text/html");
		// Makes the HTML page use the component's own font and foreground settings, so it matches
		// the control-coloured background.
		me.editor.putClientProperty("JEditorPane.honorDisplayProperties", Boolean.TRUE);
		me.setHelpText(translateSimple("t53_MiniHelp"));

		// info listeners
		InfoCoordinator.register("329_Data_Run_Finished", me);
		InfoCoordinator.register("999_Project_Ready", me);
	}


	/** Composes the sections in HTML format for all analysis results. */
	private String buildCoefficientsHtml()
	{
		StringBuffer b = new StringBuffer("");
		// Charts are cleared before every rebuild so panels from an earlier run never pile up
		// alongside the new ones.
		container.removeAll();
		List<M3Optimization> intervals = null;

		// valid input?
		if ((results != null) && results.hasUsableData())
			intervals = (results == null) ? null : results.getOptimizations();
		// With no results, unusable data or no intervals, an empty string is returned, which
		// blanks the editor.
		if ((intervals != null) && !intervals.isEmpty())
		{
			b.append("<html><body>");
			b.append("<table border=1><tr>");

			// each interval in a column
			for (int i = 0; i < intervals.size(); i ++)
			{
				M3Optimization interval = intervals.get(i);
				CoefficientModel model = (interval == null) ? null : interval.getCoefficientModel();
				ScanSettings constraints = (results == null) ? null : results.getOptimizationInfo(interval);
				// Intervals lacking a model or settings are skipped, so the table can have fewer
				// columns than there are intervals.
				if ((interval != null) && (model != null) && (constraints != null))
				{
					b.append("<td valign=top>");
					appendIntervalCoefficients(interval, model, constraints, b);
					b.append("</td>");

					// optional chart
					CurveData predicted = model.findCoefficientMatrix(constraints.label);
					if (predicted != null)
					{
						container.add(new MatrixPanel().setValueFunction(predicted).setSecondaryFunction(predicted).setOverlayFunction(results.getInitial(interval)));
					}
				}
			}

			b.append("</tr></table>");
			b.append("</body></html>");
		}

		// done
		return(b.toString());
	}


	/** Appends the coefficients for a single interval. */
	private void appendIntervalCoefficients(M3Optimization interval, CoefficientModel model, ScanSettings constraints, StringBuffer b)
	{
		// valid?
		if ((interval == null) || (model == null) || (constraints == null))
			return;

		// basic info
		b.append("<h2>");
		b.append(interval.getName());
		b.append("</h2>");
		b.append("<table border=0>");

		// axes
		String[] aindexes = model.collectCurveNames(true, false, false, null);
		String[] tindexes = model.getIncludedColumnNames();

		// final values
		double[][] coeffs = null;
		// coeffs stays null when the label has no text, and a table is added only for a matrix
		// that passes allFiniteMatrix.
		if (LasUtils.hasText(constraints.label))
			coeffs = model.getCoefficientValues(constraints.label);
		if (LasUtils.allFiniteMatrix(coeffs))
		{
			b.append("<tr><td align=center>");
			b.append(translateRaw("t53_Val_Final"));
			b.append(" ");
			b.append(constraints.label);
			b.append("</td</tr>");

			b.append("<tr><td align=center>");
			appendCoefficientTable(aindexes, tindexes, coeffs, null, b);
			b.append("</td</tr>");
		}

		// initial values
		double[][] initials = constraints.matrix;
		if (LasUtils.allFiniteMatrix(initials))
		{
			b.append("<tr><td align=center>");
			b.append(translateRaw("t53_Val_Initial"));
			b.append("</td</tr>");

			b.append("<tr><td align=center>");
			appendCoefficientTable(aindexes, tindexes, initials, null, b);
			b.append("</td</tr>");
		}

		// compute changes
		if (LasUtils.allFiniteMatrix(coeffs) && LasUtils.allFiniteMatrix(initials))
		{
			// Both dimensions use the smaller size of the two matrices, so mismatched shapes
			// cannot index out of range; for example, 3x4 final values and 2x5 initial values give
			// a 2x4 change matrix. The column count comes from row 0, so each matrix is treated as
			// rectangular.
			int dim1 = Math.min(coeffs.length, initials.length);
			int dim2 = Math.min(coeffs[0].length, initials[0].length);
			double[][] changes = new double[dim1][dim2];
			double[][] normals = new double[dim1][dim2];
			for (int i = 0; i < dim1; i ++)
				for (int j = 0; j < dim2; j ++)
				{
					changes[i][j] = coeffs[i][j] - initials[i][j];
					// The model's value at each position becomes the reference for the percentage
					// shown beside each change.
					normals[i][j] = model.getValueByIndex(i, j);
				}

			// include the delta
			b.append("<tr><td align=center>");
			b.append(translateRaw("t53_Val_Change"));
			b.append("</td</tr>");

			b.append("<tr><td align=center>");
			appendCoefficientTable(aindexes, tindexes, changes, normals, b);
			b.append("</td</tr>");
		}

		// done
		b.append("</table>");
	}


	/** Appends a table holding the specified coefficient xy values.  Assumes valid inputs. */
	private static void appendCoefficientTable(String[] aindexes, String[] tindexes, double[][] values, double[][] normals, StringBuffer b)
	{
		// Percentages appear only when a finite normals matrix is passed, which happens for the
		// change table but not for the final and initial tables.
		boolean showPercents = LasUtils.allFiniteMatrix(normals);

		// column labels
		b.append("<table border=1 width=100%>");
		// The empty corner cell lines the column names up above the value columns.
		b.append("<tr><td></td>");
		for (int i = 0; i < tindexes.length; i ++)
		{
			b.append("<td align=center>");
			b.append(tindexes[i]);
			b.append("</td>");
		}
		b.append("</tr>");

		// one row per row label
		for (int i = 0; i < aindexes.length; i ++)
		{
			b.append("<tr>");
			b.append("<td align=center>");
			b.append(LasUtils.formatCurveName(aindexes[i], ScaleType.LINEAR_SCALE));
			b.append("</td>");

			// values is indexed by the label counts, so it must have at least aindexes.length rows
			// and tindexes.length columns.
			for (int j = 0; j < tindexes.length; j ++)
			{
				b.append("<td align=center>");
				b.append(LasUtils.formatNumberWith(values[i][j], false, false));

				// include percent of normal?
				double percent = 0.0;
				// The percentage is 100 * value / |normal|, computed only once |normal| exceeds
				// 1e-6 and shown only when it is non-negligible. For example, a change of 0.5 with
				// a normal of -2 gives 25%, and its sign follows the change because the divisor is
				// an absolute value.
				if (showPercents && (Math.abs(normals[i][j]) > 1e-6) && (Math.abs(percent = (100.0 * values[i][j]/Math.abs(normals[i][j]))) > 1e-6))
				{
					b.append("<br>(");
					b.append(LasUtils.formatNumberWith(percent, false, false));
					b.append("%)");
				}

				b.append("</td>");
			}

			b.append("</tr>");
		}

		// done
		b.append("</table>");
	}


	//
	// Interface implementations
	//

	@Override
	public final JComponent getComponent2()
	{
		// The editor is the component handed out to the surrounding framework.
		return (editor);
	}


	@Override
	public final void accept(Object type, Object object)
	{
		// context breadcrumb
		MessageBuilder.of("005_Context", "M3_5_3_FinalCoeffsPanel: " + type).setRetries(-3).setSync(false).send();

		// base class handling
		super.accept(type, object);

		try
		{
			// process new data
			if ("329_Data_Run_Finished".equals(type))
			{
				if (object instanceof RunResults)
					results = (RunResults)object;
				else
					results = null;
				// The HTML is built on the calling thread, and only the text update is deferred to
				// the event thread.
				SwingUtilities.invokeLater(new TextComponentTask(editor, buildCoefficientsHtml(), this));
			}

			// new project
			else if ("999_Project_Ready".equals(type))
			{
				// A new project drops the old results and clears both the charts and the editor,
				// the editor being set to a single space.
				results = null;
				SwingUtilities.invokeLater(() -> container.removeAll());
				SwingUtilities.invokeLater(new TextComponentTask(editor, " ", this));
			}
		}
		catch (Exception e)
		{
			// Exceptions are logged here instead of being thrown back to the sender of the
			// notification.
			AppLog.logException("E? |\"C$k06c\\G(~mnC!lA&gPM45_?EKx@2PP#@r", e);
		}
	}
}
