/*
 * Wraps a Swing button with a normalized key, an optional display label, a priority and a selected
 * flag, so items can be looked up by key and sorted by priority. Equality and hashing use only the
 * key, while ordering uses only the priority. Two items with the same key can therefore compare as
 * unequal, and items with equal priority can have different keys.
 */
package app.model;

import app.memory.MathUtil;

import java.util.Objects;

import javax.swing.AbstractButton;

/**
 * Button entry with key, label, and selection priority.
 * Equality is based on the key, comparison on the priority order.
 */
public final class ButtonItem implements Comparable
{
    public String key = null;
    private String label = null;
    private int priority = -1;
    public boolean selected = false;
    public AbstractButton button = null;


    public ButtonItem(String keyValue, String label, int priority, boolean selected, AbstractButton button)
    {
        this.key = MathUtil.normalizeKey(keyValue);
        this.label = label;
        this.priority = priority;
        this.selected = selected;
        this.button = button;
    }

    @Override
    public final String toString()
    {
        // Falls back to the key when MathUtil.hasText rejects the label.
        return ((MathUtil.hasText(this.label)) ? this.label : this.key);
    }

    @Override
    public final int hashCode()
    {
        return (Objects.hashCode(this.key));
    }

    @Override
    public final boolean equals(Object other)
    {
        return !(!(other instanceof ButtonItem) || !Objects.equals(this.key, ((ButtonItem) other).key));
    }

    @Override
    public final int compareTo(Object other)
    {
        ButtonItem otherItem = (ButtonItem) other;

        // The priority difference gives the order: priority 2 against 5 yields -3, so lower
        // priorities sort first. A null argument gets -1, which places this item before it.
        return ((otherItem == null) ? -1 : (this.priority - otherItem.priority));
    }
}
