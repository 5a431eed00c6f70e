package app.config;

import javax.swing.JComponent;

/** Component provider interface. */
public interface ComponentProvider {
  JComponent getComponent2();
}
