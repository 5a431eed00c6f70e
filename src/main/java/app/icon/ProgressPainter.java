package app.icon;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.Painter;

import app.ini.IniFile;

/**
 * Paint a translucent progress bar over a component.  The bar grows from empty to the full width
 * of the component over a fixed duration.
 * <p>
 * Once that duration has passed, painting stops.
 */
public final class ProgressPainter implements RegionPainter, Painter
{
	private Color color;
	private int durationMs;
	private long startTime;
	private Rectangle bounds;

	/**
	 * Build progress bar with the given color, red by default, made half transparent.
	 * <p>
	 * The duration argument is not used; the bar always runs for the same fixed time.
	 */
	public ProgressPainter(
		final Color color,
		final int ms)
	{
		Color c;
		startTime = -1L;
		bounds = null;

		c = ((color == null) ? Color.red : color);
		this.color = new Color(c.getRed(), c.getGreen(), c.getBlue(), 128);
		durationMs = 14500;
	}

	/**
	 * Allow end developer to reset the start time, restarting the animation cycle
	 */
	public final void reset() { startTime = -1L; }

	// //////////////////////////////////////////////////////////////////////////////////////////
    // Methods specific for Swing (Painter)
    // //////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Compute the region covered by the bar; empty once the duration has passed or when the
	 * component is not showing
	 */
	@Override
	public final Rectangle computeBounds(
		final Object object,
		Rectangle rect)
	{
		// -------------------------------------------------
        // Reuse when possible
        // -------------------------------------------------
        if (rect == null)
			rect = new Rectangle();
        else
        	rect.setRect(0.0, 0.0, 0.0, 0.0);

		if (startTime < 1L)
			startTime = System.currentTimeMillis();

		// -------------------------------------------------
		// Still within bounds?
		// -------------------------------------------------
		if ((startTime > 1L) && ((System.currentTimeMillis()-startTime) > durationMs) )
		{
			return(rect);
		}

		/*
		 * Sanity tests - invisible components don't need painting work
		 */
		if ((object instanceof JComponent) != false)
		{
			final JComponent c = (JComponent)object;

			if (c.isShowing())
			{
				bounds = IniFile.getComponentBounds(c, bounds);
				rect.setRect(bounds.x, bounds.y, bounds.width, bounds.height);
			}
		}

		return(rect);
	}

	@Override
	public final void paint(
		final Graphics2D g2,
		final Object object,
		final int w,
		final int h)
	{
    	Paint paint;
		long now;

		final JComponent c = (JComponent)object;

		if (isActive() == false)
			return;

		// -------------------------------------------------
		/*
		 * Still within bounds?
		 */
		// -------------------------------------------------
		if (startTime < 1L)
			startTime = System.currentTimeMillis();
		else if ((System.currentTimeMillis()-startTime) > durationMs)
			return;

		try
		{
			if (g2 == null)
				return ;

			/*
			 * Retrieve portion of space requested by component, if possible
			 */
			if (c != null)
			{
				bounds = IniFile.getComponentBounds(c, bounds);
			}
			else if (bounds == null)
			{
				bounds = new Rectangle(0, 0, w, h);
			}
			else
			{
				bounds.setRect(0.0, 0.0, (double)w, (double)h);
			}

			paint = g2.getPaint();

			int progress;

			now = System.currentTimeMillis();
			progress = (int)((bounds.width*(now-startTime))/durationMs);
			progress = Math.min(progress, bounds.width);

			/*
			 * Fill the elapsed part of the bar
			 */
			g2.setPaint(color);
			g2.fillRect(bounds.x, bounds.y, progress, bounds.height);

			// Restore paint
			g2.setPaint(paint);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

}
