package app.table.editor;

import app.coordinator.MainApp;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Base of the table cell renderers that show a value as HTML text built from
 * a resource template. The HTML is cached by a key that describes the rendered
 * state of the value, and is also the cell's tooltip.
 */
public abstract class CellRendererBase extends DefaultTableCellRenderer {

    /** True while rendering a cell that has the focus. */
    protected boolean focused = false;

    /** Reused builders of the subclasses' state keys and HTML texts. */
    protected StringBuilder stateKeyBuilder = null, htmlBuilder = null;

    /** Rendered HTML by state key. */
    protected final Map<String, String> cache = new HashMap<>();

    /**
     * Returns the key of the rendered state of the value, or null if the value
     * cannot be rendered.
     */
    protected abstract String stateKey(JTable table, Object value, int column);

    /**
     * Returns the HTML text that depicts the value, or null if the value cannot
     * be rendered.
     */
    protected abstract String cellHtml(JTable table, Object value, int column);

    /**
     * Returns the HTML text of the value, from the cache when its state was
     * rendered before, and sets it as the tooltip; " " if there is none.
     */
    protected String renderedText(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        String key = stateKey(table, value, column);
        String html = (key == null) ? null : cache.get(key);
        if (html == null) {
            html = cellHtml(table, value, column);
            if (key != null && html != null) {
                cache.put(key, html);
            }
        }
        setToolTipText(html);
        return (html == null) ? " " : html;
    }

    /** Returns the localized text of a resource key. */
    protected String translate(String key) {
        return MainApp.getInstance().getMainFrame().translate(key);
    }

    /** Returns the resource template of the key filled in with the arguments. */
    protected String formatHtml(String key, String... args) {
        return MainApp.getInstance().getMainFrame().translateFormat(key, args);
    }

    /** Returns an HTML image tag for the icon resource key, "" if there is no such icon. */
    protected String iconTag(String key) {
        URL url = MainApp.getInstance().getMainFrame().findLocalizedResource(key);
        return (url == null) ? "" : "<img src=\"" + url + "\">";
    }
}
