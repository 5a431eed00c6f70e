package app.config;

import javax.swing.JPanel;

/** Panel class adding a typed clone method. */
final class ClonablePanel extends JPanel implements Cloneable {
  /**
   * Constructs clonable panel.
   */
  private ClonablePanel() {
  }

  /**
   * Returns panel copy.
   *
   * @return cloned panel
   */
  public final ClonablePanel cloneSelf() throws CloneNotSupportedException {
    final Object inst;
    if ((inst = super.clone()) instanceof ClonablePanel) {
      return (ClonablePanel) inst;
    }
    return null;
  }

  /**
   * Returns clone of panel.
   *
   * @return duplicate state panel instance
   */
  @Override
  public final Object clone() throws CloneNotSupportedException {
    return cloneSelf();
  }

  ClonablePanel(final byte marker) {
    this();
  }
}
