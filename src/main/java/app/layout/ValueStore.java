package app.layout;

/**
 * Generic interface that is referenced by a {@link WindowLayoutStore} instance. It
 * defines a simple interface to acquire/query/change data.
 */
public interface ValueStore {
  /** Loads value store into memory. */
  public boolean load();
  /** Saves value store into persistent storage device. */
  public boolean save();

  /** Retrieves the value of key in the section. */
  public String getValue(String section, String key);

  /** Retrieves the value of key in the section or uses default value. */
  public String getValueOrDefault(String section, String key, String _default);

  /** Sets and stores the value of key at the given section. */
  public void setValue(String section, String key, String value);
}
