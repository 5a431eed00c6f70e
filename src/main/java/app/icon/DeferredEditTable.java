package app.icon;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableModel;

public class DeferredEditTable extends JTable implements HierarchyListener
{
	private volatile AtomicBoolean startGuard = null; // Stop duplicate editor start calls
	private volatile AtomicBoolean stopGuard = null; // Stop duplicate stop edit signals
	private volatile AtomicBoolean hideGuard = null; // Stop hidden multi messages

	public DeferredEditTable()
	{
		initGuards();
	}

	public DeferredEditTable(final TableModel tm)
	{
		super(tm);
		initGuards();
	}

	private final void initGuards()
	{
		startGuard = new AtomicBoolean(false);
		stopGuard = new AtomicBoolean(false);
		hideGuard = new AtomicBoolean(false);
		addHierarchyListener(this);
	}

	/**
	 * Fires when first edit start is triggered.
	 * <p>
	 * Invoked from the UI thread after Swing activates the editor, taking care of race conditions.
	 * Prepare initial values for a new edit cycle, demand focus, and so on.
	 */
	public void onEditorStart()
	{
		// end developers can overload this
	}

	/**
	 * Fires when an edit end is triggered; normally covers both successful and canceled edits.
	 * <p>
	 * Invoked from the UI thread after Swing commits the editor to the model, taking care of race
	 * conditions.
	 * <p>
	 * Commit edits or changes here as required, status bar update, and so on
	 */
	public void onEditEnd()
	{
		// end developers can overload this
	}

	/**
	 * Triggered when the table is hidden while editing
	 */
	public void onHidden()
	{
		// end developers can overload this
	}

	/**
	 * Safely stop the edit activity - avoid illegal state exceptions.
	 * <p>
	 * If an edit is underway, this tries to stop it, keeping the new value; if the editor refuses,
	 * the edit is canceled and the previous value kept.
	 * <p>
	 * If edition is turned off then quietly return; no operations are performed in this case.
	 */
	public final void stopEditingSafely()
	{
		TableCellEditor ce;

		// -------------------------------------------------
		// When editing is not active, just return
		// -------------------------------------------------
		if (!isEditing())
			return;

		// -------------------------------------------------
		// About to stop the cell edit
		// -------------------------------------------------
		if ((ce = getCellEditor()) != null)
		{
			if (!ce.stopCellEditing())
				ce.cancelCellEditing();
		}

	}

	/*
	 * Fires when first edit start is triggered; handled via events
	 */
	private final void retryEditorStart(final int count)
	{
		/*
		 * Guard against multi calls
		 */
		if (startGuard.get())
			return;

		// -------------------------------------------------
		// Editor now active or too many retries?
		// -------------------------------------------------
		if (isEditing() || (count>10))
		{
			/*
			 * Inform end devs - do at most once
			 */
			runGuarded( () -> { onEditorStart(); }, startGuard);
		}
		else
		{
			// Retry
			final int nc = count+1;
			SwingUtilities.invokeLater(() -> retryEditorStart(nc));
		}
	}

	/*
	 * Fires when an edit end is triggered; normally covers both successful and canceled edits
	 */
	private final void fireEditFinished()
	{
		/*
		 * Guard against multi calls
		 */
		runGuarded( () -> { onEditEnd(); }, stopGuard);
	}

	/*
	 * Run in guarded way, using provided atomic boolean
	 */
	private static void runGuarded(
		final Runnable code,
		final AtomicBoolean guard)
	{
		if ( guard.compareAndSet(false, true) )
		{
			try { code.run(); }
			finally { guard.compareAndSet(true, false); }
		}
	}

    /*
	 * Each edit cycle calls this when an editor is prepared
	 */
	@Override
    public Component prepareEditor(
    	final TableCellEditor editor,
    	final int row,
    	final int col)
	{
		final Component edit;

		edit = super.prepareEditor(editor, row, col);

		SwingUtilities.invokeLater(() -> retryEditorStart(0) );

		return(edit);
	}

	@Override
	public void editingStopped(final ChangeEvent ce)
	{
		super.editingStopped(ce);

		SwingUtilities.invokeLater( () -> fireEditFinished() );
	}

	@Override
	public void editingCanceled(final ChangeEvent ce)
	{
		super.editingCanceled(ce);

		SwingUtilities.invokeLater( () -> fireEditFinished() );
	}

	@Override
	public void hierarchyChanged(final HierarchyEvent he)
	{
		boolean shown;
		boolean allShowing;

		// -------------------------------------------------
		// Catch quick calls
		// -------------------------------------------------
		if ((he == null) ||
			( ((shown = ((he.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0L) ) == false)) )
		{
			return;
		}

		// -------------------------------------------------
		// Showing state changed while editing?
		// -------------------------------------------------
		if (shown && isEditing())
		{
			for(Container host=DeferredEditTable.this; ; host=host.getParent())
			{
				if (host == null)
				{
					allShowing = true;
					break;
				}
				else if (host.isShowing() == false)
				{
					allShowing = false;
					break;
				}
			}

			if (!allShowing)
				runGuarded( () -> { onHidden(); }, hideGuard);
		}
	}
}
