package app.icon;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.JTableHeader;

/**
 * Frame that registers itself with a {@link WindowRegistry} and allows 
 * updating the font size of its components relative to their original fonts. 
 * Titled borders and table row heights are adjusted as well. The 
 * {@link #getFontOffset()} method can be used to query the relative 
 * font-size offset applied to this frame.
 */
public class ScalableWindow extends LocalizedFrame
{
	private WindowRegistry registry = null;
	protected boolean tracked = false;
	private String windowName = null;
	private int fontOffset = 0;  // keeps track of the frame's font-size offset
	// per-component font offsets and original fonts, keyed by weak component references
	private final AtomicReference<Map<ComponentKey, Integer>> fontOffsets = new AtomicReference<>();
	private final AtomicReference<Map<ComponentKey, Font>> originalFonts = new AtomicReference<>();
	
	public ScalableWindow(WindowRegistry registry, String name, boolean tracked)
	{
		super();

		if ((this.registry=registry)!=null)
		{
			this.windowName = name;
			this.tracked = true;
			this.registry.register(this);  // registers this frame with its registry
		}
		else
			throw new IllegalArgumentException("No associated app!");
	}

	/**
	 * @return the font-size offset currently applied to this frame
	 */
	public final int getFontOffset() {
		return fontOffset;
	}
	
	/**
	 * Updates the size of fonts in use by a component and all its 
	 * sub-components. Original fonts and applied offsets are kept per 
	 * component, keyed by weak references to the components. Sub-components 
	 * are reached through {@link NavigationPane}, {@link JList} renderers 
	 * and {@link Container} children.
	 * @param source source component
	 * @param size relative size offset, can be positive or negative
	 * @param debug print progress to the console
	 */
	public void resizeFonts(final Component source, final int size, final boolean debug) {
		if (source==null)
			return;  // nothing to apply changes to
		if (source!=this && (source instanceof JComponent))
			((JComponent)source).getTopLevelAncestor();
		// Local variables
		Component component;
		Integer i0;
		boolean isSelf = false, hasFonts = false;
		int n, sizeOffset = fontOffset+size;
		// Browse all sub-elements
		try {
			// recursion could result in stack-overflow errors;
			// instead manually process the UI component tree
			if (debug)
				System.out.println("---- resizeFont start:");
			i0 = Integer.valueOf(sizeOffset);
			Deque queue = new ArrayDeque();
			Set visited = new HashSet();
			queue.addFirst(source);
			while (!queue.isEmpty())
			{
				if (!visited.contains(component=(Component)queue.removeFirst()))
				{
					visited.add(component);
					// Test for identity
					if (this.equals(component))
						isSelf = true;  // it's this frame, detect changes
					ComponentKey im = new ComponentKey(component, (byte)0);
					// offset already applied to this component
					int applied = fontOffsets.updateAndGet(m -> m==null? new ConcurrentHashMap<>(): m)
							.computeIfAbsent(im, k -> 0);
					if ((n = sizeOffset-applied)!=0)
					{
						Font font;
						if (component.isFontSet() && (font = component.getFont())!=null)
						{  // main font processing
							if (debug)
								System.out.println(component.getClass().toString());
							if (applied==0)
								originalFonts.updateAndGet(m -> m==null? new ConcurrentHashMap<>(): m)
									.putIfAbsent(im, font);
							Font replacement = null;
							if (sizeOffset==0 && originalFonts.get()!=null)
								// back at the base size: restore the original font
								replacement = originalFonts.get().get(im);
							if (replacement==null)
								replacement = font.deriveFont(font.getSize2D()+n);
							// apply new font, but perform comparison first
							if (!font.equals(replacement))
							{
								component.setFont(replacement);
								fontOffsets.get().put(im, i0);  // store applied offset for component
								hasFonts = true;  // has been processed now
							}
						}
						JComponent jc;
						if (component instanceof JComponent && (jc = (JComponent)component).getBorder()!=null)
						{
							// create internal queue for border processing
							Deque aggregate = new ArrayDeque();
							Border nested;
							aggregate.addFirst(jc.getBorder());
							// robustly process the nested set of borders
							while (!aggregate.isEmpty())
							{
								if ((nested=(Border)aggregate.removeFirst()) instanceof CompoundBorder)
								{
									// aggregate both "outer" and "inside" borders
									CompoundBorder cb = (CompoundBorder)nested;
									aggregate.addFirst(cb.getInsideBorder());
									aggregate.addFirst(cb.getOutsideBorder());
								}
								else if (nested instanceof TitledBorder)
								{
									TitledBorder tb = (TitledBorder)nested;
									Font fb;
									if ((fb = tb.getTitleFont())!=null)
										// old border object is retained
										tb.setTitleFont(fb.deriveFont(fb.getSize2D()+n));
								}
							}
						}
						// special cases: adjust row height
						if (component instanceof JTable)
						{
							int rowHeight;
							if ((rowHeight = ((JTable)component).getRowHeight()+n)>5)
								((JTable)component).setRowHeight(rowHeight);
						}
						component.repaint();
					}
					// component's borders and fonts processed now, proceed with sub-components
					if (component instanceof NavigationPane)
					{
						List l;
						if (!(l=((NavigationPane)component).allComponents()).isEmpty())
							l.stream().forEach(elem -> queue.addFirst((Component)elem));
					}
					else if (component instanceof JList)
					{
						// (re-)apply font to list renderer as well
						ListCellRenderer renderer = ((JList)component).getCellRenderer();
						if (renderer instanceof Component)
							queue.addFirst((Component)renderer);
					}
					else if (component instanceof Container)
					{
						Component[] subComponent;
						
						// Container, scan and process each component
						if (component instanceof JMenu)
							subComponent = ((JMenu)component).getMenuComponents();
						else
						{
							subComponent = ((Container)component).getComponents();
							JTableHeader header;
							if (component instanceof JTable
							&& (header = ((JTable)component).getTableHeader())!=null)
								queue.addFirst(header);
						}
						if (subComponent!=null)
						{
							// scan and process the list of elements
							for (Component c: subComponent) {
								if (c!=null)
									queue.addFirst(c);
							}
						}
					}
				}  // element of queue processed
			}  // end of processing
			// Final part and clean-up: remove keys of collected components
			Collection<ComponentKey> cv;
			if (hasFonts!=false && fontOffsets.get()!=null
			&& (cv=fontOffsets.get().keySet().stream()
				.filter((k) -> ((ComponentKey)k).isNull())
				.collect(Collectors.toSet()))!=null 
			&& !cv.isEmpty())
				cv.stream().forEach((ComponentKey k) -> fontOffsets.get().remove(k));
			
			if (debug)
				System.out.println("---- resizeFont finished");
		}  // end of successful processing
		catch (Exception e) {e.printStackTrace();}
		if (isSelf)
			fontOffset = sizeOffset;
		if (isSelf && hasFonts) {
			revalidate();  // includes validate()
			repaint();
		}
	}

	public final void setRegistry(WindowRegistry r) {
		registry = r;
	}

	/**
	 * @return the windowName
	 */
	public final String getWindowName() {
		return windowName;
	}
	
	public final boolean isTracked() {
		return tracked;
	}

}
