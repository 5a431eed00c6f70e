/*
 * BasePanel subclass whose paint, child painting, validation and layout overrides each just call
 * the BasePanel version, so it behaves exactly like BasePanel.
 */
package app.config;

import java.awt.Graphics;

public class PassthroughPanel extends BasePanel {

	public PassthroughPanel() {
		super();
	}

	@Override
	public void paint(Graphics graphics) {
		super.paint(graphics);
	}
	
	@Override
	public void paintChildren(Graphics graphics) {
		super.paintChildren(graphics);
	}
	
	@Override
	public void validate() {
		super.validate();
	}
	
	@Override
	public void doLayout() {
		super.doLayout();
	}
}
