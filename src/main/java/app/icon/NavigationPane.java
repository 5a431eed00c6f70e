/*
 * Builds a two-part navigation view: a left bar of group buttons, with the selected group's item
 * buttons listed between the groups above and below it, and a right area with a title, a position
 * count, an optional help pane, a card stack of content and a per-group footer. Groups and items
 * are registered by name in registry and kept in order in groups, each group's children, and the
 * derived flatEntries and allItems lists, which rebuildIndex must refresh after every structural
 * change. Every selection, including those made by the programmatic navigation methods, happens by
 * clicking an entry's button, so actionPerformed is the single place that resolves a usable entry,
 * rebuilds the bar, switches the card, refreshes the header and records history.
 */
package app.icon;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.border.Border;
import javax.swing.border.MatteBorder;

public class NavigationPane extends JSplitPane implements ActionListener, ItemListener {

	/**
	 * Constraint arrays passed with each add call to the AlignedLayout panels; group buttons and
	 * item buttons use different ones.
	 */
	private static final int[] GROUP_CONSTRAINTS = new int[] { 1, 1 };
	private static final int[] ITEM_CONSTRAINTS = new int[] { 1, 0 };
	private static final int[] EXTRA_CONSTRAINTS = new int[] { 1, 2 };

	JPanel tabBar = null;
	JPanel leadingPanel = null;
	JPanel currentPanel = null;

	private JPanel trailingPanel = null;
	private JPanel contentPanel = null;
	private JPanel headerPanel = null;
	private JLabel countLabel = null;
    private JLabel titleLabel = null;
	private JToggleButton helpToggle = null;
	private JEditorPane helpPane = null;

	JPanel cardPanel = null;
	private CardLayout cardLayout = null;

	/**
	 * Maps keys built by makeKey to their entries; actionPerformed also looks up the event source
	 * here, so a click is only handled when its button maps to an Item.
	 */
	Map registry = null;
	/**
	 * Each group followed directly by its children, in registration order; the sequence that
	 * selectNextItem, selectPreviousItem and cycleItem walk.
	 */
	private List flatEntries = null;
	private List groups = null;
	/**
	 * Every child of every group, used to recolour item buttons and to move the selection border.
	 */
	private List allItems = null;
    
	/**
	 * Group whose items are laid out in currentPanel and whose footer sits in contentPanel;
	 * changed only in actionPerformed.
	 */
	private Menu currentGroup = null;
	private Item currentEntry = null;
	private Item previousEntry = null;
	
	/**
	 * Back-navigation list; historyIndex points at the most recently recorded entry and starts at
	 * -1 so the first accepted click records at index 0.
	 */
	List cachedItems = null;
	private Item pendingEntry = null;
	private List history = null;
	private int historyIndex = -1;
	/**
	 * Cleared by goBack while it replays a click, so the replay is not appended to history again.
	 */
	private boolean recordHistory = false;
	
	Localizer defaultModel = null;
	Localizer model = null;
	
    Border highlightBorder = null;

	private Color highlightColor = null;
	
	public NavigationPane() {
		this(new HtmlLabelFormatter());
	}

	/**
	 * Lays out both halves, then applies the default colours; recordHistory is switched on last.
	 */
	public NavigationPane(Localizer model) {
		super(JSplitPane.HORIZONTAL_SPLIT);
		this.model = model;
		defaultModel = new HtmlLabelFormatter();
		registry = new HashMap();
		flatEntries = new ArrayList();
		groups = new ArrayList();
		allItems = new ArrayList();
		tabBar = new JPanel();
		tabBar.setLayout(new BorderLayout());
		// Zero minimum width lets the divider collapse the bar completely while keeping a 32-pixel
		// minimum height.
		tabBar.setMinimumSize(new Dimension(0, 32));
		leadingPanel = new JPanel();
		currentPanel = new JPanel();
		trailingPanel = new JPanel();
		leadingPanel.setLayout(new AlignedLayout(leadingPanel, 1));
		currentPanel.setLayout(new AlignedLayout(currentPanel, 1));
		trailingPanel.setLayout(new AlignedLayout(trailingPanel, 1));
		leadingPanel.setBackground(SystemColor.control);
		currentPanel.setBackground(SystemColor.controlDkShadow);
		currentPanel.setForeground(SystemColor.controlLtHighlight);
		trailingPanel.setBackground(SystemColor.control);
		tabBar.add(BorderLayout.NORTH, leadingPanel);
		tabBar.add(BorderLayout.CENTER, new JScrollPane(currentPanel));
		tabBar.add(BorderLayout.SOUTH, trailingPanel);
		setLeftComponent(tabBar);
		// Body
		contentPanel = new JPanel();
		contentPanel.setLayout(new BorderLayout());
		contentPanel.setMinimumSize(new Dimension(4, 32));
		titleLabel = new JLabel("");
		titleLabel.setFont(new Font("Sans Serif", Font.BOLD | Font.ITALIC, 16));
		titleLabel.setOpaque(false);
		titleLabel.setHorizontalAlignment(JLabel.CENTER);
		countLabel = new JLabel("Count");
		countLabel.setFont(new Font("Sans Serif", Font.BOLD, 15));
		countLabel.setOpaque(false);
		countLabel.setHorizontalAlignment(JLabel.RIGHT);

        helpPane = new JEditorPane();
        helpPane.setContentType("text/html; charset=UTF-8");
		helpPane.setOpaque(false);
		helpPane.setVisible(false);
		helpPane.setEditable(false);
		helpPane.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);

		headerPanel = new JPanel();
		headerPanel.setLayout(new BorderLayout());
		headerPanel.setBackground(SystemColor.controlShadow);
		headerPanel.setOpaque(true);
		headerPanel.add(BorderLayout.CENTER, titleLabel);
		headerPanel.add(BorderLayout.EAST, countLabel);
		headerPanel.add(BorderLayout.SOUTH, helpPane);

		cardPanel = new JPanel();
		cardLayout = new CardLayout();
		cardPanel.setLayout(cardLayout);
	
		contentPanel.add(BorderLayout.NORTH, headerPanel);
		contentPanel.add(BorderLayout.CENTER, cardPanel);
		
		// Action placeholder
		JPanel placeHolder = new JPanel();
        placeHolder.setOpaque(false);
		// The first card added to a CardLayout is the one shown, so this empty card, named by a
		// single space, fills the body until an entry is selected.
		cardPanel.add(" ", placeHolder);
		
		setRightComponent(contentPanel);
		// Null is mapped to SystemColor.control by the override below, which also pushes derived
		// shades to the bar, header and item buttons.
		setBackground(null);
		highlightColor = new Color(255, 255, 255, 64);
		// Translucent white matte border: 4 pixels top and bottom, 16 pixels left and right.
		highlightBorder = new MatteBorder(4, 16, 4, 16, highlightColor);
		history = new java.util.ArrayList();
		recordHistory = true; // Now history.
	}
	
	/**
	 * Collects the fixed panels and labels that exist, then each group's footer, button and
	 * content followed by each child's button and content; the capacity is only a size estimate.
	 */
	public final List allComponents() {
		List list = new ArrayList(4 * groups.size() + 2 * allItems.size());
		if (tabBar != null) {
			list.add(tabBar);
		}
		if (leadingPanel != null) {
			list.add(leadingPanel);
		}
		if (currentPanel != null) {
			list.add(currentPanel);
		}
		if (trailingPanel != null) {
			list.add(trailingPanel);
		}
		if (contentPanel != null) {
			list.add(contentPanel);
		}
		if (headerPanel != null) {
			list.add(headerPanel);
		}
		if (countLabel != null) {
			list.add(countLabel);
		}
        if (titleLabel != null) {
            list.add(titleLabel);
        }
		if (helpToggle != null) {
			list.add(helpToggle);
		}
		if (helpPane != null) {
			list.add(helpPane);
		}
		if (cardPanel != null) {
			list.add(cardPanel);
		}
		Iterator it1 = groups.iterator();
		while (it1.hasNext()) {
			Menu group = (Menu)it1.next();
			if (group.popup != null) {
				list.add(group.popup);
			}
			if (group.button != null) {
				list.add(group.button);
			}
			if (group.component != null) {
				list.add(group.component);
			}
			if (group.children != null) {
				Iterator it2 = group.children.iterator();
				while (it2.hasNext()) {
					MenuItem item = (MenuItem)it2.next();
					if (item.button != null) {
						list.add(item.button);
					}
					if (item.component != null) {
						list.add(item.component);
					}
				}
			}
		}
		return list;
	}

    /**
     * Spreads one base colour over the parts: bar and group buttons get it unchanged, the header
     * text a lightened tint, and the middle item list a doubly darkened shade (about 0.49 of each
     * channel).
     */
    public void setBackground(Color c) {
        Color bg;
        if (c == null) {
            bg = SystemColor.control;
        } else {
            bg = c;
        }
        super.setBackground(bg);
        setLeadingBackground(bg);
        setHeaderBackground(bg);
        setBodyBackground(bg.darker().darker());
		setContentBackground(bg);
    }

	private void setContentBackground(Color c) {
        if (c == null) {
			return;
		}
		if (contentPanel != null) {
			contentPanel.setBackground(c);
		}
	}

    /**
     * The null checks let this run even while the superclass constructor installs its UI, before
     * the lists and panels of this class exist.
     */
    private void setLeadingBackground(Color c) {
        if (c == null) {
            return;
        }
        if (groups != null) {
            Iterator it1 = groups.iterator();
            while (it1.hasNext()) {
                Menu group = (Menu)it1.next();
                group.button.setBackground(c);
            }
        }
        if (tabBar != null) {
            tabBar.setBackground(c);
        }
        if (leadingPanel != null) {
            leadingPanel.setBackground(c);
        }
		if (trailingPanel != null) {
			trailingPanel.setBackground(c);
		}
    }

    private void setHeaderBackground(Color c) {
        if (c == null) {
            return;
        }
        if (titleLabel != null) {
            titleLabel.setBackground(c.darker());
        }
        if (countLabel != null) {
            countLabel.setBackground(c.darker());
        }

        // Worked example: c = (100, 100, 240) darkens to about (70, 70, 168) and brightens back to
        // about (100, 100, 240); adding 24, 12 and 42 gives about (124, 112, 255), blue capped at
        // 255.
        Color light = c.darker().brighter();
        int r = Math.min(light.getRed() + 24, 255);
        int g = Math.min(light.getGreen() + 12, 255);
        int b = Math.min(light.getBlue() + 42, 255);
        Color lightWhiter = new Color(r, g, b);
        if (titleLabel != null) {
            titleLabel.setForeground(lightWhiter);
        }
        if (countLabel != null) {
            countLabel.setForeground(lightWhiter);
        }
    }

    private void setBodyBackground(Color c) {
        if (c == null) {
            return;
        }
        if (currentPanel != null) {
            currentPanel.setBackground(c);
        }
		if (allItems != null) {
			Iterator it2 = allItems.iterator();
			while (it2.hasNext()) {
				MenuItem item = (MenuItem)it2.next();
				item.button.setBackground(c);
			}
		}
    }

	/**
	 * Passing the toggle already installed does nothing; passing null removes the current one, its
	 * listeners and its slot in the header.
	 */
	public final void setToggleButton(JToggleButton toggle) {
		if (toggle != helpToggle) {
			if (helpToggle != null) {
				helpToggle.removeActionListener(this);
				helpToggle.removeItemListener(this);
				headerPanel.remove(helpToggle);
			}
			helpToggle = toggle;
			if (helpToggle != null) {
				helpToggle.addActionListener(this);
				helpToggle.addItemListener(this);
				headerPanel.add(BorderLayout.WEST, helpToggle);
			}
			headerPanel.revalidate();
		}
	}
	
	/**
	 * The name is trimmed inside makeKey; the group is skipped when its key is already in
	 * registry, otherwise appended after the existing groups.
	 */
	public final void addGroup(String groupName, Icon icon) {
		String key = makeKey(groupName, null);
		if (!registry.containsKey(key)) {
			Menu group = new Menu(this, groupName, icon);
			groups.add(group);
			rebuildIndex();
		}
	}

	/**
	 * Requires the group to exist, otherwise an IllegalArgumentException is thrown; an
	 * already-registered key is ignored.
	 */
	public final void addItem(String groupName, String itemName, Icon icon, JComponent content) {
		String key = makeKey(groupName, itemName);
		if (!registry.containsKey(key)) {
			Menu group = findGroupByName(groupName);
			if (group != null) {
				MenuItem item = new MenuItem(group.owner, group, itemName, icon, content);
                // When indexOfChild reports a matching child, that existing child is kept and only
                // receives the new content.
                int index = group.indexOfChild(item);
				if (index < 0) {
					group.children.add(item);
				} else {
					item = (MenuItem)group.children.get(index);
					item.setComponent(content);
				}
				rebuildIndex();
				// Only the visible group's item list is patched in place; other groups pick up the
				// new button on their next rebuildGroupPanels.
				if (group.equals(currentGroup)) {
					currentPanel.add(item.button, ITEM_CONSTRAINTS);
					currentPanel.revalidate();
					currentPanel.repaint();
                    updateCount(group.anchorItem);
				}
			} else {
				throw new IllegalArgumentException("Group '" + groupName + "' not defined.");
			}
		}
	} // addItem

	/**
	 * The Action is created on first request and cached on the entry, starting with the entry's
	 * current enabled state; unknown names yield null.
	 */
	public final Action getAction(String groupName, String itemName) {
		Item command = findItemByName(groupName, itemName);
		if (command != null) {
			if (command.action == null) {
				command.action = new ButtonAction(command.owner, command.text, command.button);
				command.action.setEnabled(command.isEnabled());
			}
			return command.action;
		}
		return null;
	}

	public final void setGroupEnabled(String groupName, boolean flag) {
		Menu group = findGroupByName(groupName);
		if (group != null) {
			group.setEnabled(flag);
		}
	}
	
	public final void setItemEnabled(String groupName, String itemName, boolean flag) {
		MenuItem item = findItemByName(groupName, itemName);
		if (item != null) {
			item.setEnabled(flag);
		}
	}
	
	/**
	 * The bar is only rebuilt when setActive returns true, and it is rebuilt around the current
	 * entry's group.
	 */
	public final void setGroupVisible(String groupName, boolean flag) {
		Menu group = findGroupByName(groupName);
		if (group != null) {
			if (group.setActive(flag)) {
				rebuildGroupPanels(toGroup(currentEntry));
			}
		}
	}
	
	/**
	 * Same as setGroupVisible, for a single item; the rebuild happens only when setVisible returns
	 * true.
	 */
	public final void setItemVisible(String groupName, String itemName, boolean flag) {
		MenuItem item = findItemByName(groupName, itemName);
		if (item != null) {
			if (item.setVisible(flag)) {
				rebuildGroupPanels(toGroup(currentEntry));
			}
		}
	}
	
	/**
	 * The footer is only placed into the body when this group next becomes the current group in
	 * actionPerformed.
	 */
	public final void setGroupFooter(String groupName, JComponent footer) {
		Menu group = findGroupByName(groupName);
		if (group != null) {
			group.popup = footer;
		}
	}
	
	public final JComponent getGroupContent(String groupName) {
		Menu group = findGroupByName(groupName);
		if (group != null) {
			return group.component;
		}
		return null;
	}

	public final JComponent getItemContent(String groupName, String itemName) {
		MenuItem item = findItemByName(groupName, itemName);
		if (item != null) {
			return item.component;
		}
		return null;
	}
	
	public final String getSelectedGroup() {
		Menu group = groupOf(currentEntry);
		if (group != null) {
			return group.text;
		}
		return null;
	}
	
	public final String getSelectedItemName() {
		if (currentEntry instanceof MenuItem) {
			return ((MenuItem)currentEntry).text;
		}
		return null;
	}
	
	public final JComponent getSelectedContent(String groupName, String itemName) {
		if (currentEntry == null) {
			return null;
		}
		return currentEntry.component;
	}
	
	public final int getGroupCount() {
		if (groups == null) {
			return 0;
		}
		return groups.size();
	}
	
	public final int getItemCount(int groupIndex) {
		Menu group = findGroup(groupIndex);
		if (group == null) {
			return 0;
		}
		return group.childCount();
	}
	
	public final boolean isGroupSelected(int groupIndex) {
		Menu group = findGroup(groupIndex);
		if (group != null) {
			return group.equals(toGroup(currentEntry));
		}
		return false;
	}

	public final boolean isItemSelected(int groupIndex, int itemIndex) {
		MenuItem item = findItem(groupIndex, itemIndex);
		if (item != null) {
			return item.equals(currentEntry);
		}
		return false;
	}

	public final JComponent getGroupBodyAt(int groupIndex) {
		Menu group = findGroup(groupIndex);
		if (group != null) {
			return null;
		}
		return null;
	}

	public final JComponent getGroupContentAt(int groupIndex) {
		Menu group = findGroup(groupIndex);
		if (group != null) {
			return group.component;
		}
		return null;
	}

	public final JComponent getGroupFooterAt(int groupIndex) {
		Menu group = findGroup(groupIndex);
		if (group != null) {
			return group.popup;
		}
		return null;
	}

	public final JComponent getItemContentAt(int groupIndex, int itemIndex) {
		MenuItem item = findItem(groupIndex, itemIndex);
		if (item != null) {
			return item.component;
		}
		return null;
	}

	public final JButton getGroupButton(int groupIndex) {
		Menu group = findGroup(groupIndex);
		if (group == null) {
			return null;
		}
		return group.button;
	}

	public final JButton getItemButton(int groupIndex, int itemIndex) {
		MenuItem item = findItem(groupIndex, itemIndex);
		if (item == null) {
			return null;
		}
		return item.button;
	}

	private static Menu toGroup(Item command) {
		if (command instanceof Menu) {
			return (Menu)command;
		}
		if (command instanceof MenuItem) {
			return ((MenuItem)command).menu;
		}
		return null;
	}

	/**
	 * Out-of-range indexes, including negative ones, yield null rather than an exception.
	 */
	private Menu findGroup(int groupIndex) {
		if (groups != null && groupIndex >= 0 && groupIndex < groups.size()) {
			return (Menu)groups.get(groupIndex);
		}
		return null;
	}
	
	private MenuItem findItem(int groupIndex, int itemIndex) {
		Menu group = findGroup(groupIndex);
		if (group != null && group.children != null && itemIndex >= 0 && itemIndex < group.children.size()) {
			return (MenuItem)group.children.get(itemIndex);
		}
		return null;
	}
	
	/**
	 * A null name or the already selected group is a no-op; otherwise the enabled group's button
	 * is clicked so actionPerformed performs the switch.
	 */
	public final void selectGroup(String groupName) {
		if (groupName == null || groupName.equals(getSelectedGroup())) {
			return;
		}
		Menu group = findGroupByName(groupName);
		if (group != null && group.isEnabled()) {
			group.button.doClick();
		}
	}

	public final void selectItem(String groupName, String itemName) {
		activateItem(groupName, itemName);
	}
	
	/**
	 * Passing a null item name builds a group key such as "Files|", so the group itself is
	 * targeted; the click goes to findFallbackEntry's choice, not necessarily the named entry.
	 */
	public final void activateItem(String groupName, String itemName) {
		String key = makeKey(groupName, itemName);
		Item item = (Item)registry.get(key);
		if (item != null && item.isEnabled()) {
			Menu group = groupOf(item);
			Item fallback = findFallbackEntry(item);
			if (group != null && group.isEnabled() && fallback != null && fallback.isEnabled()) {
				fallback.button.doClick();
			}
		}
	}
	
	/**
	 * Navigates to next enabled entry.
	 * Does not wrap around.
	 */
	public final void selectNextItem() {
		if (flatEntries == null || flatEntries.size() < 2) {
			return;
		}
		// With no current entry the search starts from the first group; a pivot not in the list
		// gives index -1, so scanning starts at position 0.
		Item pivot = currentEntry;
		if (pivot == null) {
			pivot = (Item)flatEntries.get(0);
		}
		int index = flatEntries.indexOf(pivot);
		int i = index + 1;
		while (i < flatEntries.size()) {
			Item e = (Item)flatEntries.get(i);
			// Example: flatEntries [G1, a, b, G2, c] with a current checks b, then G2, then c, and
			// clicks the first selectable one whose group is enabled, visible and active.
			if (isSelectable(e)) {
				Menu group = groupOf(e);
				if (group != null && group.isEnabled() && group.isVisible() && group.active) {
					e.button.doClick();
					break;
				}
			}
			i++;
		}
	}
	
	/**
	 * Navigates to previous enabled entry.
	 * Does not wrap around.
	 */
	public final void selectPreviousItem() {
		if (flatEntries == null || flatEntries.size() < 2) {
			return;
		}
		Item pivot = currentEntry;
		if (pivot == null) {
			pivot = (Item)flatEntries.get(0);
		}
		int index = flatEntries.indexOf(pivot);
		// Starting at index 0 leaves nothing to scan, so the first entry has no previous one.
		int i = index - 1;
		while (i >= 0) {
			Item e = (Item)flatEntries.get(i);
			if (isSelectable(e)) {
				Menu group = groupOf(e);
				if (group != null && group.isEnabled() && group.isVisible() && group.active) {
					e.button.doClick();
					break;
				}
			}
			i--;
		}
	}

	/**
	 * Goes backwards through history.
	 */
	public final void goBack() {
		// The finally block restores recording even if the replayed click throws.
		recordHistory = false;
		try {
			int index = historyIndex - 1;
			if (index >= 0 && index < history.size()) {
				Item prev = (Item)history.get(index);
				if (prev != null && prev.isEnabled()) {
					// historyIndex is moved before the click, since actionPerformed reads
					// recordHistory during doClick and leaves the list untouched.
					historyIndex = index;
					prev.button.doClick();
				}
			}
		} finally {
			recordHistory = true;
		}
	}
	
	/**
	 * Navigates to next enabled entry.
	 * wraps around.
	 */
	public final void cycleItem() {
		if (flatEntries == null || flatEntries.size() < 2) {
			return;
		}
		Item pivot = currentEntry;
		if (pivot == null) {
			pivot = (Item)flatEntries.get(0);
		}
		// Example: five entries with the current one at 3 visits indexes 4, 0, 1 and 2, wrapping
		// past the end but never revisiting the current position.
		int curr = flatEntries.indexOf(pivot);
		int num = flatEntries.size();
		int i = 1;
		while (i < num) {
			int index = (i + curr) % num;
			Item e = (Item)flatEntries.get(index);
			if (isSelectable(e)) {
				Menu group = groupOf(e);
				if (group != null && group.isEnabled() && group.isVisible() && group.active) {
					// Clicking the current entry again would still record a history step, so it is
					// skipped.
					if (e != currentEntry) {
						e.button.doClick();
					}
					break;
				}
			}
			i++;
		}
	}
	
	/**
	 * Splits the visible, active groups into leadingPanel (indexes up to and including k), the
	 * selected group's visible children in currentPanel, and trailingPanel (indexes after k); with
	 * k = -1 every group lands in trailingPanel. Exceptions are printed and swallowed.
	 */
	private void rebuildGroupPanels(Menu group) {
		try {
		// A hidden or inactive group falls back to the current group.
		if (group != null && (!group.isVisible() || !group.active)) {
			group = currentGroup;
		}
		int k = groups.indexOf(group);
		leadingPanel.removeAll();
		int index = 0;
		while (index <= k) {
			Menu a = (Menu)groups.get(index);
			if (a.isVisible() && a.active) {
				leadingPanel.add(a.button, GROUP_CONSTRAINTS);
			}
			index++;
		}
		currentPanel.removeAll();
		if (k >= 0 && k < groups.size()) {
			Menu a = (Menu)groups.get(k);
			if (a.isVisible() && a.active) {
				// Now add selectable children in current group.
				Iterator it = a.children.iterator();
				while (it.hasNext()) {
					MenuItem b = (MenuItem)it.next();
					if (b.isVisible() && b.active) {
						currentPanel.add(b.button, ITEM_CONSTRAINTS);
					}
				}
			}
		}
		trailingPanel.removeAll();
		index = k + 1;
		while (index < groups.size()) {
			Menu a = (Menu)groups.get(index);
			if (a.isVisible() && a.active) {
				trailingPanel.add(a.button, GROUP_CONSTRAINTS);
			}
			index++;
		}
		leadingPanel.revalidate();
		currentPanel.revalidate();
		trailingPanel.revalidate();
		tabBar.revalidate();
		leadingPanel.repaint();
		currentPanel.repaint();
		trailingPanel.repaint();
		tabBar.repaint();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Updates selected entry display after navigation.
	 */
	private void updateCount(Item item) {
		// A single space is the text used when the entry is not found in its list, so the label is
		// never set to an empty string.
		String msg = " ";
		if (item instanceof Menu) {
			int numSel = groups.indexOf(item);
			int numTotal = groups.size();
			if (numSel >= 0) {
				// Example: the second of five groups gives "2 / 5", shown as " (2 / 5) ".
				msg = "" + (numSel + 1) + " / " + numTotal;
			}
		} else if (item instanceof MenuItem) {
			MenuItem a = (MenuItem)item;
			Menu group = a.menu;
			int numSel = group.indexOfChild(a);
			int numTotal = group.childCount();
			if (numSel >= 0) {
				msg = "" + (numSel  + 1) + " / " + numTotal;
			}
		}
		if (msg.trim().length() > 0) {
			msg  = " (" + msg + ") ";
		}
		countLabel.setText(msg);
		countLabel.revalidate();
		countLabel.repaint();
	}
	
	/**
	 * Help shows only when the entry's content implements Tooltipped with a non-empty tooltip and
	 * the toggle is absent or selected; otherwise the pane is hidden.
	 */
	private void updateHelp(Item item) {
		String msg = null;
		if (item != null && (item.component instanceof Tooltipped)) {
			if (helpToggle == null || helpToggle.isSelected()) {
				msg = ((Tooltipped)item.component).getTooltip();
			}
		}
		if (msg != null && msg.length() > 0 && (helpToggle == null || helpToggle.isSelected())) {
			helpPane.setText(msg);
			if (!helpPane.isVisible()) {
				helpPane.setVisible(true);
			}
		} else {
			if (helpPane.isVisible()) {
				helpPane.setVisible(false);
			}
		}
	}
	
	/**
	 * Only the given item keeps a painted border; passing a group clears every border, and only
	 * buttons whose state changes are repainted.
	 */
	private void updateItemBorders(Item item) {
		if (allItems == null) {
			return;
		}
		Iterator it = allItems.iterator();
		while (it.hasNext()) {
			MenuItem candidate = (MenuItem)it.next();
			boolean flag = (candidate == item);
			if (flag != candidate.button.isBorderPainted()) {
				candidate.button.setBorderPainted(flag);
				candidate.button.repaint();
			}
		}
	}
	
	/**
	 * The instanceof check keeps a group lookup from returning an item stored under the same key,
	 * and vice versa.
	 */
	private Menu findGroupByName(String groupName) {
		String key = makeKey(groupName, null);
		Object obj = registry.get(key);
		if (obj instanceof Menu) {
			return (Menu)obj;
		}
		return null;
	}

	private MenuItem findItemByName(String groupName, String itemName) {
		String key = makeKey(groupName, itemName);
		Object obj = registry.get(key);
		if (obj instanceof MenuItem) {
			return (MenuItem)obj;
		}
		return null;
	}

	/**
	 * Tries, in order: the entry itself, the group's anchorItem, its focusItem, the nearest
	 * selectable earlier sibling, the nearest later sibling, then the group; none of the
	 * alternatives are tried when the group is disabled. Example: children [a, b, c] with b hidden
	 * and no usable anchor or focus gives a, or c if a is also unusable.
	 */
	private Item findFallbackEntry(Item item) {
		Item fallback = null;
		if (item != null) {
			if (isSelectable(item)) {
				fallback = item;
			} else {
				// Unselectable: not enabled or not visible.
				Menu group = groupOf(item);
				if (group != null && group.isEnabled()) {
					// Anchor item?
					if (isSelectable(group.anchorItem)) {
						fallback = group.anchorItem;
					} else if (isSelectable(group.focusItem)) {
						fallback = group.focusItem;
					} else if (group.childCount() > 0) {
                        // When the entry is not a child (for example the group itself), the search
                        // is centred on the anchor or focus position; if k stays -1 the successor
                        // scan starts at index 0.
                        int k = group.children.indexOf(item);
                        if (k < 0 && group.anchorItem != null) {
                            k = group.children.indexOf(group.anchorItem);
                        }
                        if (k < 0 && group.focusItem != null) {
                            k = group.children.indexOf(group.focusItem);
                        }
						// Predecessor in group?
						int i = k - 1;
						while (i >= 0) {
							MenuItem prev = (MenuItem)group.children.get(i);
							if (isSelectable(prev)) {
								fallback = prev;
								break;
							}
							i--;
						}
						if (!isSelectable(fallback)) {
							// Successor in group?
							i = k + 1;
							while (i < group.children.size()) {
								MenuItem next = (MenuItem)group.children.get(i);
								if (isSelectable(next)) {
									fallback = next;
									break;
								}
								i++;
							}
						}
					}
					// Group if selectable.
					if (!isSelectable(fallback) && isSelectable(group)) {
						fallback = group;
					}
				}
			}
		}
		// Return null if really not selectable.
		if (!isSelectable(fallback)) {
			fallback = null;
		}
		return fallback;
	}

	/**
	 * Both parts are trimmed and joined by '|', so "Files " and "Files" share a key: a group is
	 * "Files|", its item "Files|Open", and a null group gives "|Open".
	 */
	static String makeKey(String groupName, String itemName) {
		StringBuffer buf = new StringBuffer("");
		if (groupName != null) {
			buf.append(groupName.trim());
		}
		buf.append('|');
		if (itemName != null) {
			buf.append(itemName.trim());
		}
		return buf.toString();
	}
	
	/**
	 * An entry without a content component is never selectable, even when enabled and visible.
	 */
	private static boolean isSelectable(Item item) {
		return (item != null
			&& item.component != null
			&& item.isEnabled()
			&& item.isVisible());
	}

	/**
	 * Must run after any change to groups or their children, since navigation order and
	 * recolouring read these lists.
	 */
	private void rebuildIndex() {
		flatEntries.clear();
		allItems.clear();
		Iterator it1 = groups.iterator();
		while (it1.hasNext()) {
			Menu group = (Menu)it1.next();
			flatEntries.add(group);
			flatEntries.addAll(group.children);
			allItems.addAll(group.children);
		}
	}
	
	// Helper
	private static Menu groupOf(Item item) {
		if (item instanceof MenuItem) {
			return ((MenuItem)item).menu;
		} else if (item instanceof Menu) {
			return (Menu)item;
		}
		return null;
	}
    
	/**
	 * Flow: map the clicked button to an entry, choose the requested entry, resolve it with
	 * findFallbackEntry, switch groups if needed, switch the entry if needed, then record history.
	 * Exceptions are printed and swallowed, which can leave a switch half done.
	 */
	public void actionPerformed(ActionEvent ev) {
		try {
		// Event --> Item
		Object source = ev.getSource();
		// Help toggle?
		if (helpToggle != null && source == helpToggle) {
			updateHelp(currentEntry);
			headerPanel.repaint();
			contentPanel.repaint();
			return;
		}
		Object obj = registry.get(source);
		if (obj instanceof Item) {
			Item clickedItem = (Item)obj;
			if (clickedItem.isEnabled()) {
				Menu clickedGroup = groupOf(clickedItem);
				Menu selectedGroup = groupOf(currentEntry);
				Item requestedEntry;
				// Re-clicking the selected group shows the group itself; clicking another group
				// returns to its anchorItem, the entry last shown in it, when one exists.
				if (clickedItem.equals(clickedGroup)) {
					// clicked group
					if (clickedItem.equals(selectedGroup)) {
						// same group: show self (group)
						requestedEntry = clickedGroup;
					} else {
						// different group: find anchor
						if (clickedGroup.anchorItem != null) {
							requestedEntry = clickedGroup.anchorItem;
						} else {
							requestedEntry = clickedGroup;
						}
					}
				} else {
					// clicked item
					requestedEntry = clickedItem;
				}
				//
				Item thirdEntry = findFallbackEntry(requestedEntry);
				
				if (clickedGroup != null && clickedGroup.isEnabled() && thirdEntry != null && thirdEntry.isEnabled()) {
					// New group?
					Menu nextGroup = groupOf(clickedGroup);
					if (nextGroup != null && nextGroup.isEnabled() && !nextGroup.equals(currentGroup)) {
						// Rebuild group panel.
						Menu lastGroup = nextGroup;
						rebuildGroupPanels(lastGroup);

						// Rebuild body: keep header and cards, replace the group footer.
						try {
							Component[] kids = contentPanel.getComponents();
							if (kids != null) {
								// Walking backwards keeps the indexes of not yet visited children
								// stable while earlier footers are removed; only the header and
								// the card stack survive.
								for (int i = kids.length - 1; i >= 0; i--) {
									if (kids[i] != null && !kids[i].equals(headerPanel) && !kids[i].equals(cardPanel)) {
										contentPanel.remove(kids[i]);
									}
								}
							}
							if (lastGroup.popup != null) {
								contentPanel.add(BorderLayout.SOUTH, lastGroup.popup);
								lastGroup.popup.revalidate();
								lastGroup.popup.repaint();
							}
							contentPanel.revalidate();
							contentPanel.repaint();
						}
						catch (Exception newEx) {
							newEx.printStackTrace();
						}

						currentGroup = nextGroup;
					}
					// New entry?
					Item nextEntry = thirdEntry;
					if (nextEntry != null && nextEntry.isEnabled() && !nextEntry.equals(currentEntry)) {
						// Resolved again because the entry may have changed state since the first
						// lookup; the second result must also differ from currentEntry.
						Item lastEntry = findFallbackEntry(nextEntry);
						if (lastEntry != null && lastEntry.isEnabled() && !lastEntry.equals(currentEntry)) {
							previousEntry = currentEntry;
							currentEntry = lastEntry;
							// Update anchor.
							Menu nextGroupOfCurrentEntry = groupOf(lastEntry);
							if (nextGroupOfCurrentEntry != null && !lastEntry.equals(nextGroupOfCurrentEntry.anchorItem)) {
								// The old anchor becomes focusItem, so findFallbackEntry can fall
								// back to the entry shown before this one.
								nextGroupOfCurrentEntry.focusItem = nextGroupOfCurrentEntry.anchorItem;
								nextGroupOfCurrentEntry.anchorItem = lastEntry;
							}
							// Toggle.
							lastEntry.button.setSelected(true);
							// Switch pane.
							cardLayout.show(cardPanel, lastEntry.command);
							cardPanel.revalidate();
							cardPanel.repaint();
						}
						Item item = currentEntry;
						String text = " ";
						if (item instanceof Menu) {
							text = item.getLocalizedText();
						} else if (item instanceof MenuItem) {
							MenuItem a = (MenuItem)item;
							Menu group = a.menu;
							// Item titles combine group and item, e.g. "Files:  Open", with two
							// spaces after the colon.
							text = group.getLocalizedText() + ":  " + item.getLocalizedText();
						}
						titleLabel.setText(text);
						titleLabel.revalidate();
						titleLabel.repaint();
						updateCount(item);
						updateHelp(item);
						// Border
						updateItemBorders(item);
					}
					// History.
					if (recordHistory) {
						// Anything ahead of the new position is discarded first; e.g. [A, B, C]
						// after two goBack calls (index 0) becomes [A, D] when D is clicked. Every
						// accepted click is recorded, even one that did not change the entry.
						historyIndex++;
						if (historyIndex < history.size()) {
							for (int i = history.size() - 1; i >= historyIndex; i--) {
								history.remove(i);
							}
						}
						history.add(thirdEntry);
					}
				}
			}
		} // Item?

		} // try
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Selection changes of the help toggle refresh the help pane for the current entry; its clicks
	 * also reach actionPerformed, which does the same.
	 */
	public void itemStateChanged(ItemEvent ev) {
		try {
     	updateHelp(currentEntry);
		
		} // try
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
}
