/*
 * Holds one LAS text line tagged with its section, with both strings trimmed and null turned into
 * empty. It round-trips through an XML node with Section and Text children.
 */
package app.model;

import app.curve2.LasUtils;
import app.ini.IniFile;
import markup.parse.XmlNode;

public class LasLine {
	
	public String section = null;
	public String text = null;
	
	
	public LasLine(String section, String text) {
		this.section = IniFile.trimOrDefault(section, "");
		this.text = IniFile.trimOrDefault(text, "");
	}
	
	
	public XmlNode toNode() {
		final XmlNode node = new XmlNode("M3_LAS_Line");
		
		node.addChild(new XmlNode("Section", this.section));
		node.addChild(new XmlNode("Text", this.text));
		
		return node;
	}
	
	
	/**
	 * Reads the Section and Text children without checking the element name, then reapplies the
	 * constructor's trimming.
	 */
	public static LasLine parseLine(XmlNode node) {
		final String section = LasUtils.childString(node, "Section");
		final String text = LasUtils.childString(node, "Text");
		return new LasLine(section, text);
	}
	
	
}
