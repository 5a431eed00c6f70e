package app.model;

import app.curve2.LasUtils;
import app.ini.IniFile;
import markup.parse.XmlNode;

/**
 * This is a class that holds a curve mnemonic line of a .LAS file, and 
 * includes some utility routines. All the line information is kept, and the
 * existing text of the line is retained alongside the parsed fields.
 *
 */
public final class MnemonicLine extends LasLine {

	public String mnemonic = null;
	public String units = null;
	public String value = null;
	public String comment = null;

	public MnemonicLine(final String sectSymbol, final String mn,
						final String units, final String value,
						final String comment, final String origLine) {

		super(sectSymbol, origLine);

		this.mnemonic = IniFile.trimOrDefault(mn, "") ; 
        this.units = IniFile.trimOrDefault(units, "") ;
        this.value = IniFile.trimOrDefault(value, "") ;
        this.comment = IniFile.trimOrDefault(comment, "") ;
	}
	
	@Override
	public final XmlNode toNode() {

		final XmlNode parent = new XmlNode("M3_LAS_Line_Mnemonic") ;
			
		parent.addChild(new XmlNode("Section", section)) ;
		parent.addChild(new XmlNode("Text", text)) ;
			
		parent.addChild(new XmlNode("Mnemonic", mnemonic)) ;
		parent.addChild(new XmlNode("Units", units)) ;
		parent.addChild(new XmlNode("Value", value)) ;
		parent.addChild(new XmlNode("Comment", comment)) ;

		return parent;
	}
	
	public static MnemonicLine parseLine(final XmlNode record) {
		
		// one XMLNode holds one mnemonic line	
		final String sect = LasUtils.childString(record,"Section") ;
		final String line = LasUtils.childString(record,"Text") ;
			
		final String mn = LasUtils.childString(record,"Mnemonic") ;
		final String units = LasUtils.childString(record,"Units") ;
		final String value = LasUtils.childString(record,"Value") ;
		final String commentfrag = LasUtils.childString(record,"Comment") ;

		return new MnemonicLine(sect, mn, units, value, commentfrag, line) ;
	}

	public final boolean isFull() {

		if (LasUtils.hasText(this.mnemonic) &&
			LasUtils.hasText(this.units) &&
			LasUtils.hasText(this.value) &&
			LasUtils.hasText(this.comment)) {
			return true;
		}
		return false;
	}
	
	@Override
	public final String toString() {
		return this.section + " " + this.mnemonic + " " + this.units + " " +
			   this.value + " " + this.comment;
	}
}
