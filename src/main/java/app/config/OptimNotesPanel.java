/*
 * Shows a read-only HTML report on the most recent optimization run, with one column per interval.
 * The panel registers with InfoCoordinator for two message types, and accept handles both: it
 * replaces the stored RunResults, rebuilds the page with buildNotesHtml and hands the text to a
 * TextComponentTask scheduled on the Swing event thread. buildNotesHtml writes a run summary
 * table, a metrics table, a run details table and a diagnostics list. For each interval it reads
 * the ScanSettings, the initial curve data and the status messages from the stored results.
 * appendLabel and appendWords join words with non-breaking spaces so a table cell never wraps
 * inside a value.
 */
package app.config;

import java.awt.BorderLayout;
import java.awt.SystemColor;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import app.coordinator.InfoCoordinator;
import app.coordinator.MessageBuilder;
import app.coordinator.PairCallback;
import app.curve.CurveData;
import app.curve.M3Optimization;
import app.curve.RunResults;
import app.curve2.AppLog;
import app.curve2.LasUtils;
import app.memory.MathUtil;
import app.model.ScanSettings;
import app.model.StatusMessage;

/** 'Run Notes' tab of the analysis results viewer, built as an HTML page holding results from each individual optimization run. */
public final class OptimNotesPanel extends BasePanel implements PairCallback
{
	//
	// Variable(s)
	//

	/** Result data from the most recent run */
	private RunResults results = null;

	/** A text/HTML panel to display html-based information */
	private JEditorPane editor = null;


	//
	// Method(s)
	//

	/**
	 * Creates and initializes the result panel.  Registers this class as a listener via
	 * the {@link InfoCoordinator} mechanism.
	 */
	public OptimNotesPanel()
	{
		super("g5_Grp_Results ... t54_Tab_AnalysisNotes");
		final OptimNotesPanel me = this;
		me.setLayout(new BorderLayout());
		me.setBorder(new EmptyBorder(8, 8, 8, 8));
		// The editor sits in a scroll pane at CENTER so long reports can scroll, and getComponent2
		// exposes this editor.
		me.editor = new JEditorPane();
		me.add(BorderLayout.CENTER, new JScrollPane(me.editor));
		me.editor.setOpaque(true);
		me.editor.setEditable(false);
		me.editor.setBackground(SystemColor.control);
		// Setting the content type to text/html makes later text parse as HTML rather than show as
		// literal markup.
		me.editor.setContentType("text/html");
		// This client property makes the HTML renderer use the component's own font and foreground
		// color instead of the HTML kit defaults.
		me.editor.putClientProperty("JEditorPane.honorDisplayProperties", Boolean.TRUE);
		me.setHelpText(translateSimple("t54_MiniHelp"));

		// info listeners
		InfoCoordinator.register("999_Project_Ready", me);
		// Both registrations route to accept: a project-ready message blanks the page and a
		// run-finished message rebuilds it.
		InfoCoordinator.register("329_Data_Run_Finished", me);
	}


	/** Composes the sections in HTML format for all analysis results. */
	private String buildNotesHtml()
	{
		// The buffer stays empty unless at least one interval exists, so the method returns "" for
		// null results, for results without usable data, or for an empty interval list.
		StringBuilder b = new StringBuilder("");
		List<M3Optimization> intervals = null;
		List<StatusMessage> diagnostics = null;

		// valid input?
		if ((results != null) && results.hasUsableData())
			intervals = (results == null) ? null : results.getOptimizations();
		if ((intervals != null) && !intervals.isEmpty())
		{
			b.append("<html><body>");
			b.append("<p><table border=1>");
			b.append(formatAlt("t54_Val_RunNotes_Results", results.getRunName()));
			b.append(formatAlt("t54_Val_RunNotes_Wells", "" + ((results.getWells() == null) ? 0 : results.getWells().size())));
			b.append(formatAlt("t54_Val_RunNotes_Intervals", "" + ((results.getOptimizations() == null) ? 0 : results.getOptimizations().size())));
			b.append("</table></p>");

			// interval names
			b.append("<p><table border=1>");
			// Every row in the following tables has one label cell followed by one cell per
			// interval in list order, so columns line up by interval index.
			b.append("<tr>");
			appendLabel(b.append("<td>"), "t54_Val_OptNotes_Interval").append("</td>");
			for (int i = 0; i < intervals.size(); i ++)
			{
				M3Optimization interval = intervals.get(i);
				b.append("<td>");
				appendWords(b, interval.getName());
				b.append("</td>");
			}
			b.append("</tr>");

			//
			// metrics to appear within separate rows
			//

			// indexes of metrics within the metrics array
			String[] metricNames = new String[] {"t54_Val_Metrics_Fitness", "t54_Val_Metrics_SampTolErr", "t54_Val_Metrics_SampPenalty", "t54_Val_Metrics_CondNum", };
			// Each metric row reads ScanSettings.weights at the matching position here, so this
			// array and metricNames must stay the same length and order; for example, the
			// condition number row reads weights[5], and positions 3 and 4 are not shown.
			int[] metricArrayIndexes = new int[] {0, 1, 2, 5};

			// one row per metric
			for (int row = 0; row < metricNames.length; row ++)
			{
				b.append("<tr>");
				appendLabel(b.append("<td>"), metricNames[row]).append("</td>");
				for (int i = 0; i < intervals.size(); i ++)
				{
					M3Optimization interval = intervals.get(i);
					ScanSettings constraints = results.getOptimizationInfo(interval);
					b.append("<td>");

					// valid?
					double value;
					// A cell is filled only when weights exists, is long enough and holds a value
					// that passes isValidNumber; otherwise it stays empty. For example, a weights
					// array of length 4 fills the first three rows and leaves condition number
					// blank.
					if ((constraints != null) && (constraints.weights != null) && (constraints.weights.length > metricArrayIndexes[row]) && MathUtil.isValidNumber(value = constraints.weights[metricArrayIndexes[row]]))
						b.append(LasUtils.formatNumberWith(value, false, false));
					b.append("</td>");
				}
				b.append("</tr>");
			}
			b.append("</table></p>");

			// run details table
			b.append("<p><table border=1>");

			// column headers
			boolean allFine = true;
			b.append("<tr>");
			appendLabel(b.append("<td>"), "t54_Val_OptNotes_Interval").append("</td>");
			for (int i = 0; i < intervals.size(); i ++)
			{
				M3Optimization interval = intervals.get(i);
				ScanSettings constraints = results.getOptimizationInfo(interval);
				CurveData initials = results.getInitial(interval);
				b.append("<td>");
				appendWords(b, interval.getName());
				b.append("</td>");
			}
			b.append("</tr>");

			// result names
			b.append("<tr>");
			appendLabel(b.append("<td>"), "t54_Val_OptNotes_Results").append("</td>");
			for (int i = 0; i < intervals.size(); i ++)
			{
				M3Optimization interval = intervals.get(i);
				ScanSettings constraints = results.getOptimizationInfo(interval);
				CurveData initials = results.getInitial(interval);
				b.append("<td>");
				if (constraints != null)
					appendWords(b, constraints.label);
				b.append("</td>");
			}
			b.append("</tr>");

			// start time
			b.append("<tr>");
			appendLabel(b.append("<td>"), "t54_Val_OptNotes_Started").append("</td>");
			for (int i = 0; i < intervals.size(); i ++)
			{
				M3Optimization interval = intervals.get(i);
				ScanSettings constraints = results.getOptimizationInfo(interval);
				CurveData initials = results.getInitial(interval);
				b.append("<td>");
				// Timestamps at or below 1000 are treated as not set and leave the cell blank; any
				// other value prints through Date.toString in the default time zone.
				if ((constraints != null) && (constraints.startTime > 1000L))
					appendWords(b, new Date(constraints.startTime) + "");
				b.append("</td>");
			}
			b.append("</tr>");

			// finish time
			b.append("<tr>");
			appendLabel(b.append("<td>"), "t54_Val_OptNotes_Finished").append("</td>");
			for (int i = 0; i < intervals.size(); i ++)
			{
				M3Optimization interval = intervals.get(i);
				ScanSettings constraints = results.getOptimizationInfo(interval);
				CurveData initials = results.getInitial(interval);
				b.append("<td>");
				if ((constraints != null) && (constraints.endTime > 1000L))
					appendWords(b, new Date(constraints.endTime) + "");
				b.append("</td>");
			}
			b.append("</tr>");

			// model size
			b.append("<tr>");
			appendLabel(b.append("<td>"), "t54_Val_OptNotes_ModelSize").append("</td>");
			for (int i = 0; i < intervals.size(); i ++)
			{
				M3Optimization interval = intervals.get(i);
				ScanSettings constraints = results.getOptimizationInfo(interval);
				CurveData initials = results.getInitial(interval);
				b.append("<td>");
				if ((constraints != null) && (constraints.matrix != null))
				{
					// Prints depth by the column count of the first matrix row: depth 3 with 12
					// columns gives "3&nbsp;x&nbsp;12".
					b.append(constraints.depth);
					b.append("&nbsp;x&nbsp;");
					b.append(constraints.matrix[0].length);
				}
				b.append("</td>");
			}
			b.append("</tr>");

			// model
			b.append("<tr>");
			appendLabel(b.append("<td>"), "t54_Val_OptNotes_Model").append("</td>");
			for (int i = 0; i < intervals.size(); i ++)
			{
				M3Optimization interval = intervals.get(i);
				ScanSettings constraints = results.getOptimizationInfo(interval);
				CurveData initials = results.getInitial(interval);
				b.append("<td>");
				if ((interval != null) && (interval.getCoefficientModel() != null))
					appendWords(b, interval.getCoefficientModel().getName());
				b.append("</td>");
			}
			b.append("</tr>");

			// initial values
			b.append("<tr>");
			appendLabel(b.append("<td>"), "t54_Val_OptNotes_Initial").append("</td>");
			for (int i = 0; i < intervals.size(); i ++)
			{
				M3Optimization interval = intervals.get(i);
				ScanSettings constraints = results.getOptimizationInfo(interval);
				CurveData initials = results.getInitial(interval);
				b.append("<td>");
				// Without an initial curve the cell shows the translated midpoints label instead
				// of a curve label.
				appendWords(b, (initials == null) ? translateRaw("t54_Val_Midpoints") : initials.getLabel());
				b.append("</td>");
			}
			b.append("</tr>");

			// # of generations
			b.append("<tr>");
			appendLabel(b.append("<td>"), "t54_Val_OptNotes_Generations").append("</td>");
			for (int i = 0; i < intervals.size(); i ++)
			{
				M3Optimization interval = intervals.get(i);
				ScanSettings constraints = results.getOptimizationInfo(interval);
				CurveData initials = results.getInitial(interval);
				b.append("<td>");
				// The generations row prints minFrame. The numeric rows that follow print
				// maxFrame, frameStep, channelCount and readIndex, and each shows 0 rather than a
				// blank when settings are missing.
				b.append((constraints == null) ? 0 : constraints.minFrame);
				b.append("</td>");
			}
			b.append("</tr>");

			// population size
			b.append("<tr>");
			appendLabel(b.append("<td>"), "t54_Val_OptNotes_Population").append("</td>");
			for (int i = 0; i < intervals.size(); i ++)
			{
				M3Optimization interval = intervals.get(i);
				ScanSettings constraints = results.getOptimizationInfo(interval);
				CurveData initials = results.getInitial(interval);
				b.append("<td>");
				b.append((constraints == null) ? 0 : constraints.maxFrame);
				b.append("</td>");
			}
			b.append("</tr>");

			// # of wells
			b.append("<tr>");
			appendLabel(b.append("<td>"), "t54_Val_OptNotes_Wells").append("</td>");
			for (int i = 0; i < intervals.size(); i ++)
			{
				M3Optimization interval = intervals.get(i);
				ScanSettings constraints = results.getOptimizationInfo(interval);
				CurveData initials = results.getInitial(interval);
				b.append("<td>");
				b.append((constraints == null) ? 0 : constraints.frameStep);
				b.append("</td>");
			}
			b.append("</tr>");

			// unknown coeffs
			b.append("<tr>");
			appendLabel(b.append("<td>"), "t54_Val_OptNotes_UnkCoeffs").append("</td>");
			for (int i = 0; i < intervals.size(); i ++)
			{
				M3Optimization interval = intervals.get(i);
				ScanSettings constraints = results.getOptimizationInfo(interval);
				CurveData initials = results.getInitial(interval);
				b.append("<td>");
				b.append((constraints == null) ? 0 : constraints.channelCount);
				b.append("</td>");
			}
			b.append("</tr>");

			// total unknowns
			b.append("<tr>");
			appendLabel(b.append("<td>"), "t54_Val_OptNotes_TotUnk").append("</td>");
			for (int i = 0; i < intervals.size(); i ++)
			{
				M3Optimization interval = intervals.get(i);
				ScanSettings constraints = results.getOptimizationInfo(interval);
				CurveData initials = results.getInitial(interval);
				b.append("<td>");
				if (constraints != null)
					b.append(constraints.channelCount + constraints.depth * constraints.readIndex);
				b.append("</td>");
			}
			b.append("</tr>");

			// total equations
			b.append("<tr>");
			appendLabel(b.append("<td>"), "t54_Val_OptNotes_Equations").append("</td>");
			for (int i = 0; i < intervals.size(); i ++)
			{
				M3Optimization interval = intervals.get(i);
				ScanSettings constraints = results.getOptimizationInfo(interval);
				CurveData initials = results.getInitial(interval);
				b.append("<td>");
				if (constraints != null)
					b.append(constraints.depth * constraints.readIndex);
				b.append("</td>");
			}
			b.append("</tr>");

			// valid samples
			b.append("<tr>");
			appendLabel(b.append("<td>"), "t54_Val_OptNotes_Valid").append("</td>");
			for (int i = 0; i < intervals.size(); i ++)
			{
				M3Optimization interval = intervals.get(i);
				ScanSettings constraints = results.getOptimizationInfo(interval);
				CurveData initials = results.getInitial(interval);
				b.append("<td>");
				b.append((constraints == null) ? 0 : constraints.readIndex);
				b.append("</td>");
			}
			b.append("</tr>");

			// unmatching samples
			b.append("<tr>");
			appendLabel(b.append("<td>"), "t54_Val_OptNotes_UnmatchSamp").append("</td>");
			for (int i = 0; i < intervals.size(); i ++)
			{
				M3Optimization interval = intervals.get(i);
				ScanSettings constraints = results.getOptimizationInfo(interval);
				CurveData initials = results.getInitial(interval);
				b.append("<td>");
				b.append((constraints == null) ? 0 : constraints.lineCount);
				b.append("</td>");
			}
			b.append("</tr>");

			// unmatching curve fields
			b.append("<tr>");
			appendLabel(b.append("<td>"), "t54_Val_OptNotes_UnmatchCrv").append("</td>");
			for (int i = 0; i < intervals.size(); i ++)
			{
				M3Optimization interval = intervals.get(i);
				ScanSettings constraints = results.getOptimizationInfo(interval);
				CurveData initials = results.getInitial(interval);
				b.append("<td>");

				// each counter
				allFine = true;
				if ((constraints != null) && (constraints.lineCount > 0) && (interval.getCoefficientModel() != null))
				{
					String[] labels = interval.getCoefficientModel().getCurveNames(true, false, null);
					// Curve names and offsets are paired by position, and the loop stops at the
					// shorter array: 5 names and 3 offsets check only the first three.
					for (int k = 0; k < Math.min(labels.length, constraints.offsets.length); k ++)
					{
						if (constraints.offsets[k] > 0)
						{
							if (!allFine)
								b.append("<br>");
							b.append(labels[k]);
							b.append(": ");
							b.append(constraints.offsets[k]);
							allFine = false;
						}
					}
				}

				// anything?
				if (allFine)
					b.append(translateRaw("t54_Val_None"));
				b.append("</td>");
			}
			b.append("</tr>");

			// raw constraints
			b.append("<tr>");
			appendLabel(b.append("<td>"), "t54_Val_OptNotes_Constraints").append("</td>");
			for (int i = 0; i < intervals.size(); i ++)
			{
				M3Optimization interval = intervals.get(i);
				String html = results.buildOptimizationHtml(interval);
				// A null or whitespace-only HTML fragment is replaced by the translated none label
				// so the cell is never empty.
				if ((html == null) || (html.trim().length() <= 0))
					html = translateRaw("t54_Val_None");
				b.append("<td>");
				appendWords(b, html);
				b.append("</td>");
			}
			b.append("</tr>");
			b.append("</table></p>");

			//
			// warnings & diagnostics, sorted by severity then by text
			//

			// simple localized label array
			String[] labels = new String[] { translateRaw("t54_Val_Severity_Internal"), translateRaw("t54_Val_Severity_Error"),
					translateRaw("t54_Val_Severity_Warning"), translateRaw("t54_Val_Severity_Caution"), translateRaw("t54_Val_Severity_Note"),
					translateRaw("t54_Val_Severity_Success"),
			};

			// diagnostic comparator
			Comparator<StatusMessage> comparator = Comparator.comparingInt((StatusMessage m) -> {return m.severity;}).thenComparing(m -> m.text);

			// diagnostics table
			b.append("<p><table border=0 cellspacing=0 cellpadding=0>");
			// The diagnostics section is a borderless table with a bold heading. An interval with
			// no messages gets no subheading or rows.
			b.append("<tr><td colspan=2><b>").append(translateRaw("t54_Val_Diags_Diagnostics")).append("</b></td></tr>");
			for (M3Optimization interval : intervals)
			{

				// something to process?
				diagnostics = results.getZones(interval);
				if ((diagnostics != null) && !diagnostics.isEmpty())
				{
					// Before listing, the interval's message list is sorted in place by ascending
					// severity number and then by text. Index 0 of labels is the internal
					// severity, so those messages come first.
					b.append("<tr><td colspan=2><b>").append(interval.getName()).append("</b></td></tr>");

					// sort by severity, then by text
					Collections.sort(diagnostics, comparator);

					// every item using the simple labels
					for (StatusMessage message : diagnostics)
					{
						// Severities from 0 to 5 map to the localized labels; any other value
						// prints as its number. For example, 2 gives the warning label and 9 gives
						// "9".
						String label = message.severity + "";
						if ((message.severity >= 0) && (message.severity < labels.length))
							label = labels[message.severity];
						// Message text is appended directly rather than through appendWords, so it
						// can wrap inside its cell.
						b.append("<tr><td>&nbsp;&nbsp;&nbsp;&nbsp;").append(label).append(":&nbsp;&nbsp;&nbsp;&nbsp;").append("</td><td>").append(message.text).append("</td></tr>");
					}
				}
			}

			// done
			b.append("</table></p>");
			b.append("</body></html>");
		}

		// done
		return(b.toString());
	}


	/** Appends the translated text of the key as a series of non-breaking words.  Returns the buffer for convenience. */
	private StringBuilder appendLabel(StringBuilder b, String name)
	{
		// anything to do?
		if (MathUtil.hasText(name) && (b != null))
			appendWords(b, translateRaw(name));
		// Returns the same buffer whether or not anything was appended, including when it is null.
		return(b);
	}


	/** Converts the string value into a series of words.  Returns the buffer for convenience. */
	private static StringBuilder appendWords(StringBuilder b, String value)
	{
		if (MathUtil.hasText(value) && (b != null))
		{
			// The value is split on whitespace runs, and each word is followed by &nbsp;,
			// including the last: "Zone  A" becomes "Zone&nbsp;A&nbsp;". A leading space yields an
			// empty first token and therefore an extra leading &nbsp;.
			for (String word : value.split("\\s+"))
				b.append(word).append("&nbsp;");
		}
		return(b);
	}


	//
	// Interface implementations
	//

	@Override
	public final JComponent getComponent2()
	{
		// Returns the editor pane itself, not this bordered panel or its scroll pane.
		return (editor);
	}


	/**
	 * Sends a context breadcrumb naming the message type and lets the base class handle the
	 * message first. It then acts on the two registered types and ignores any other.
	 */
	@Override
	public final void accept(Object type, Object object)
	{
		// context breadcrumb
		MessageBuilder.of("005_Context", "M3_5_4_OptimNotesPanel: " + type).setRetries(-3).setSync(false).send();

		// base class handling
		super.accept(type, object);

		// Any exception here, including one thrown while building the HTML, is logged and not
		// rethrown, so it never reaches the caller of accept.
		try
		{
			// process new data
			if ("329_Data_Run_Finished".equals(type))
			{
				// A payload that is not a RunResults clears the stored results, which makes
				// buildNotesHtml return an empty page.
				if (object instanceof RunResults)
					results = (RunResults)object;
				else
					results = null;
				// The HTML is built on the calling thread. Only the TextComponentTask that carries
				// it to the editor is deferred to the Swing event thread.
				SwingUtilities.invokeLater(new TextComponentTask(editor, buildNotesHtml(), this));
			}

			// new project
			else if ("999_Project_Ready".equals(type))
			{
				results = null;
				// A new project discards the previous run and replaces the page with a single
				// space.
				SwingUtilities.invokeLater(new TextComponentTask(editor, " ", this));
			}
		}
		catch (Exception e)
		{
			AppLog.logException("#|]Z_JaeNfo(|ek] ]I}bD-*pq<{\"(U|n--_|P", e);
		}
	}
}
