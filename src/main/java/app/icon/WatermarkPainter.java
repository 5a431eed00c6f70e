package app.icon;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.Painter;

import app.ini.IniFile;

public class WatermarkPainter implements Painter
{

	private String text = null;
	private Font font = null;
	private Paint color = null;
	private List icons = null;
	private Rectangle bounds = null;

	public WatermarkPainter(final String text)
	{
		this.text = text;
	}

	public static Icon fadeIcon(final Icon source)
	{
		// -------------------------------------------------
		// Sanity test
		// -------------------------------------------------
		if ((source == null) ||
			(source.getIconWidth() <= 0) || (source.getIconHeight() <= 0) )
		{
			return(null);
		}

		// -------------------------------------------------
		// Copy image to buffered
		// -------------------------------------------------
		final int w=source.getIconWidth(), h=source.getIconHeight();
		BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);

		/*
		 * Copy image - buffer to image
		 */
		Graphics2D g = bi.createGraphics();
		source.paintIcon(null, g, 0, 0);

		// -------------------------------------------------
		// Manipulate alpha channel
		// -------------------------------------------------
		WritableRaster alpharaster = bi.getAlphaRaster();

		/*
		 * Cap the alpha of every pixel at 20
		 */
		for(int x=0; x<w; x++)
		{
			for(int y=0; y<h; y++)
			{
				int v;

				if ((v = alpharaster.getSample(x, y, 0)) > 20)
				{
					alpharaster.setSample(x, y, 0, 20);
				}
			}
		}

		// -------------------------------------------------
		// Finish
		// -------------------------------------------------
		return(new ScaledImageIcon(bi));
	}

	public final WatermarkPainter addIcon(final Icon icon)
	{
		if ((icon != null) && (icon.getIconWidth() > 0) && (icon.getIconHeight() > 0) )
		{
			if (icons == null)
				icons = new ArrayList();

			icons.add(icon);
		}

		return(this);
	}

	public final void paint(
		final Graphics2D g2,
		final JComponent c,
		final int w,
		final int h)
	{
    	Font font;
    	Paint paint;

		try
    	{
			if ((g2 == null) || (icons == null) || (icons.isEmpty()))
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

    		// -------------------------------------------------
    		// Backup drawing color / font. Use a quite large
    		// bold italic font for more ghosting effect, plus a
    		// translucent purple
    		// -------------------------------------------------
    		font = g2.getFont();
			paint = g2.getPaint();

			int textp, lineh, textw;
			int x;

			/*
			 * Font metrics and text width
			 */
			textp = lineh = textw = 0;

			if ((text != null) && (text.trim().length() > 0) )
			{
					FontMetrics fm;

				if (this.font == null)
				{
					this.font = new java.awt.Font("SansSerif", java.awt.Font.BOLD | java.awt.Font.ITALIC, 24);
					this.color = new java.awt.Color(200, 100, 200, 48);
				}

				g2.setFont(this.font);
				g2.setPaint(color);

				textp = (fm=g2.getFontMetrics()).getMaxAscent();
				lineh = fm.getMaxAscent() + fm.getMaxDescent();
				textw = fm.stringWidth(text);
			}

			/*
			 * Find out the largest icon height for normal line space
			 */
			int ih = 0;

			for(Object o : icons)
			{
				ih = Math.max(ih, ((Icon)o).getIconHeight());
			}

			// -------------------------------------------------
			// Paint icons
			// -------------------------------------------------
			for(int row=0, maxx=bounds.x+bounds.width, maxy=bounds.y+bounds.height, c2=0, sx=bounds.x, sy=bounds.y; sy<maxy; row++, c2=(row%icons.size()))
			{
				x = sx;
				for(; x<maxx; )
				{
					// Recirculate when required
					if ((c2 < 0) || (icons.size() <= c2))
						c2 = 0;

					final Icon icon = (Icon)icons.get(c2++);

					int ofy;

					/*
					 * Center icons vertically in the row, regardless of size
					 */
					ofy = (ih - icon.getIconHeight()) / 2;

					icon.paintIcon(c, g2, x, (sy + ofy));

					// Move to right
					x += (icon.getIconWidth() + 4);
				}

				// Move down
				sy += (ih + 4);

				/*
				 * Special case when text is provided
				 */
				if ((text != null) && (text.trim().length() > 0) )
				{

					for(x=bounds.x; x<maxx; )
					{
						g2.drawString(text, x, (sy + textp));

						// Move to right, with spacing
						x += (textw + 36);
					}

					// Newline
					sy += (lineh + 4);
				}

			}

	    	// -------------------------------------------------
	    	// Restore paint and other stylings, reverse order
	    	// -------------------------------------------------
			g2.setPaint(paint);
			g2.setFont(font);
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}
	}

	@Override
	public void paint(
		final Graphics2D g2,
		final Object object,
		final int width,
		final int height)
	{
		paint(g2, (JComponent)object, width, height);
	}
}
