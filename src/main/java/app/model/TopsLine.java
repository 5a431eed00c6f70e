package app.model;

import app.curve2.LasUtils;
import app.ini.IniFile;
import markup.parse.XmlNode;

/**
 * This is a class that holds an Tops line of a .LAS file, and 
 * includes some utility routines. All the line information is kept, and the
 * existing text of the line is retained alongside the parsed fields.
 *
 */
public final class TopsLine extends LasLine {

	public String pickName = null;
	public double pickDepth = Double.NaN;

	public TopsLine(final String symbol, final String nm,
					final double dval, final String text) {

		super(symbol, text);

		this.pickName = IniFile.trimOrDefault(nm, "");
		this.pickDepth = dval;
	}
	
	@Override
	public final XmlNode toNode() {

		final XmlNode parent = new XmlNode("M3_LAS_Line_Tops") ;
			
		parent.addChild(new XmlNode("Section", this.section)) ;
		parent.addChild(new XmlNode("Text", this.text)) ;
			
		parent.addChild(new XmlNode("Pick_Name", this.pickName)) ;
		parent.addChild(new XmlNode("Pick_Depth", "" + this.pickDepth)) ;

		return parent;
	}
	
	public static TopsLine parseLine(final XmlNode record) {
		
		// one XMLNode holds one Tops line	
		final String sect = LasUtils.childString(record,"Section") ;
		final String line = LasUtils.childString(record,"Text") ;
			
		final String name = LasUtils.childString(record,"Pick_Name") ;
		final String depthstr = LasUtils.childString(record,"Pick_Depth") ;

		return new TopsLine(sect, name, IniFile.toDouble(depthstr, 0.0), line) ;
	}
}
