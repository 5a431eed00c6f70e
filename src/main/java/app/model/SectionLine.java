package app.model;

import app.curve2.LasUtils;
import app.ini.IniFile;
import markup.parse.XmlNode;

/**
 * This is a class that holds a section line from a .LAS file,
 * and includes some utility routines.
 *
 */
public final class SectionLine extends LasLine {

	private String sectionName = null;

	public SectionLine(final String sectionSymbol, final String foundSectionName,
					   final String text) {

		super(sectionSymbol, text);

        this.sectionName = IniFile.trimOrDefault(foundSectionName, "");
	}

	@Override
	public final XmlNode toNode() {

		final XmlNode parent = new XmlNode("M3_LAS_Line_Section") ;
		
		parent.addChild(new XmlNode("Section", section)) ;
		parent.addChild(new XmlNode("Text", text)) ;
		parent.addChild(new XmlNode("Section_Name", sectionName)) ;

		return parent;
	}

	public static SectionLine parseLine(final XmlNode record) {

		// one XMLNode holds one section line
		final String sect = LasUtils.childString(record,"Section") ;
		final String line = LasUtils.childString(record,"Text") ;
			
		final String sectname = LasUtils.childString(record,"Section_Name") ;

		return new SectionLine(sect, sectname, line) ;
	}
}
