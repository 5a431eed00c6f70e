/*
 * Behaves like LasLine but writes a separate element name, so comment lines stay distinct when
 * saved. Its own parseLine rebuilds this subclass from the same Section and Text children.
 */
package app.model;

import app.curve2.LasUtils;
import markup.parse.XmlNode;

public final class LasLineComment extends LasLine {
	
	public LasLineComment(String section, String text) {
		super(section, text);
	}
	
	
	@Override
	public final XmlNode toNode() {
		final XmlNode node = new XmlNode("M3_LAS_Line_Comment");
		
		node.addChild(new XmlNode("Section", this.section));
		node.addChild(new XmlNode("Text", this.text));
		
		return node;
	}
	
	
	public static LasLineComment parseLine(XmlNode node) {
		final String section = LasUtils.childString(node, "Section");
		final String text = LasUtils.childString(node, "Text");
		return new LasLineComment(section, text);
	}
	
	
}
