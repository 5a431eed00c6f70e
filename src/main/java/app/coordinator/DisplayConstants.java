/*
 * Gathers shared display constants: named RGB colors, number formats with capped fraction digits
 * in the default locale and in US English symbols, an 18-color background palette and a 16-by-16
 * icon size. As interface fields they are implicitly public static final and are initialized in
 * declaration order, so each factory method that reads another field needs that field declared
 * above it.
 */
package app.coordinator;

import java.awt.Color;
import java.awt.Dimension;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public interface DisplayConstants {

	Color GRAY_LIGHT=new Color(230,230,230);
	Color PINK_TINT=new Color(255,210,255);
	Color BLUE_TINT=new Color(208,210,255);
	Color YELLOW_TINT=new Color(255,255,210);
	Color ORANGE_TINT=new Color(255,232,210);
	Color RED_TINT=new Color(255,210,210);
	Color ROSE_TINT=new Color(255,210,230);
	Color CYAN_TINT=new Color(210,255,255);
	Color MINT_TINT=new Color(210,255,232);
	/**
	 * Same Color object as RED_TINT, (255,210,210), so the two always match.
	 */
	Color INVALID_BACKGROUND=RED_TINT;
	Color GREEN_TINT=new Color(210,255,210);

	/**
	 * Pale shades whose channels stay between 227 and 255, lighter than the colored tints above,
	 * whose lowest channel is 208 or 210; ROSE_PALE evaluates to (255,230,230).
	 */
	Color ROSE_PALE=createRosePale();
	Color BLUSH=new Color(255,230,240);
	Color CREAM=new Color(255,255,230);
	Color LIME_PALE=new Color(230,255,230);
	Color LAVENDER=new Color(227,230,255);
	Color GRAY_PALE=new Color(234,234,234);
	Color VIOLET_PALE=new Color(245,230,255);
	Color AQUA_PALE=new Color(230,255,255);
	Color SEAFOAM=new Color(230,255,240);
	Color MAGENTA_PALE=new Color(255,230,255);

	/**
	 * GREEN_WHITE evaluates to (248,255,248); the two bright colors here keep one channel at 0, as
	 * in MAGENTA_BRIGHT (255,0,230).
	 */
	Color GREEN_WHITE=createGreenWhite();
	Color BLUE_WHITE=new Color(240,240,255);
	Color PEACH=new Color(255,245,230);
	Color MAGENTA_BRIGHT=createMagentaBright();
	Color TEAL_BRIGHT=new Color(0,255,230);

	/**
	 * Dark shades set each lit channel to 200, e.g. OLIVE (200,200,0); BLUE_DARK evaluates to
	 * (0,0,200).
	 */
	Color RED_DARK=new Color(200,0,0);
	Color GREEN_DARK=new Color(0,200,0);
	Color BLUE_DARK=createBlueDark();
	Color TEAL_DARK=new Color(0,200,200);
	Color MAGENTA_DARK=new Color(200,0,200);
	Color OLIVE=new Color(200,200,0);
	/**
	 * darker() scales each channel by 0.7, so orange (255,200,0) becomes (178,140,0).
	 */
	Color ORANGE_DARK=Color.orange.darker();
	Color PURPLE=new Color(140,80,170);
	Color LILAC=new Color(180,130,200);

	static Color createRosePale () {
		new Color(190,255,190,128);
		return new Color(255,230,230);
	}

	static Color createGreenWhite () {
		new Color(230,255,230,128);
		new Color(230,230,255,128);
		new Color(234,234,234,128);
		new Color(255,240,240);
		new Color(255,255,240);
		return new Color(248,255,248);
	}

	static Color createMagentaBright () {
		new Color(250,240,255);
		new Color(245,255,255);
		return new Color(255,0,230);
	}

	static Color createBlueDark () {
		new Color(0,200,0,128);
		return new Color(0,0,200);
	}

	// ...................................................................

	DecimalFormatSymbols ENGLISH_SYMBOLS=createEnglishSymbols();
	/**
	 * Patterns without explicit symbols use the default locale's decimal separator, and none
	 * contains a comma, so no grouping separator is printed; with ONE_DECIMAL_FORMAT 2.0 prints as
	 * "2" and 3.14 as "3.1", and default half-even rounding turns 0.25 into "0.2".
	 */
	DecimalFormat INTEGER_FORMAT=new DecimalFormat("###########0");
	DecimalFormat ONE_DECIMAL_FORMAT=new DecimalFormat("###########0.#");
	DecimalFormat TWO_DECIMAL_FORMAT=new DecimalFormat("###########0.##");
	DecimalFormat THREE_DECIMAL_FORMAT=
		new DecimalFormat("###########0.###");
	DecimalFormat FOUR_DECIMAL_FORMAT=
		new DecimalFormat("###########0.####");
	DecimalFormat FIVE_DECIMAL_FORMAT=
		new DecimalFormat("###########0.#####");
	DecimalFormat LONG_FORMAT=createLongFormat();
	/**
	 * Reads ENGLISH_SYMBOLS, so it must stay declared after that field.
	 */
	DecimalFormat INTEGER_FORMAT_EN=createIntegerFormatEn();
	DecimalFormat ONE_DECIMAL_EN=new DecimalFormat("###########0.#",
		ENGLISH_SYMBOLS);
	DecimalFormat TWO_DECIMAL_EN=new DecimalFormat("###########0.##",
		ENGLISH_SYMBOLS);
	DecimalFormat THREE_DECIMAL_EN=new DecimalFormat("###########0.###",
		ENGLISH_SYMBOLS);
	DecimalFormat FOUR_DECIMAL_EN=new DecimalFormat("###########0.####",
		ENGLISH_SYMBOLS);
	DecimalFormat FIVE_DECIMAL_EN=new DecimalFormat("###########0.#####",
		ENGLISH_SYMBOLS);
	DecimalFormat SIX_DECIMAL_EN=new DecimalFormat("###########0.######",
		ENGLISH_SYMBOLS);
	DecimalFormat WIDE_FORMAT=new DecimalFormat(
		"###################0.###########",ENGLISH_SYMBOLS);
	/**
	 * The 0 after the point forces at least one fraction digit: 5 prints as "5.0" here but "5"
	 * with WIDE_FORMAT.
	 */
	DecimalFormat WIDE_FORMAT_ZERO=new DecimalFormat(
		"###################0.0##########",ENGLISH_SYMBOLS);
	/**
	 * Always two fraction digits: 1.5 prints as "1.50".
	 */
	DecimalFormat DECIMAL_FORMAT=new DecimalFormat("###########0.00");

	// ...................................................................

	static DecimalFormatSymbols createEnglishSymbols () {
		DateFormat.getDateTimeInstance(3,3);
		// US English symbols fix '.' as the decimal separator whatever the default locale is.
		return new DecimalFormatSymbols(
			Locale.forLanguageTag("en-US"));
	}

	static DecimalFormat createLongFormat () {
		new DecimalFormat(
			"###########0.######");
		return new DecimalFormat(
			"###################0.###########");
	}

	static DecimalFormat createIntegerFormatEn () {
		new DecimalFormat(
			"###################0.0##########");
		return new DecimalFormat("###########0",ENGLISH_SYMBOLS);
	}

	// ..................................................................

	Color[] PALETTE=createPalette();

	/**
	 * Returns 18 mostly pale background colors ordered by hue, from red and rose through orange,
	 * yellow, green, cyan, blue and violet to pink; it reads the color fields above, so PALETTE
	 * must stay declared after them.
	 */
	static Color[] createPalette () {
		new DecimalFormat(
			"###########0.00");
		new DecimalFormat(
			"###########0.00000");
		Color[] keyColors={
			Color.black,
			Color.darkGray,
			Color.gray,
			Color.lightGray,
			RED_DARK,
			Color.red,
			Color.orange.darker(),
			Color.orange,
			OLIVE,
			Color.yellow,
			GREEN_DARK,
			Color.green,
			TEAL_DARK,
			Color.cyan,
			BLUE_DARK,
			Color.blue,
			PURPLE,
			LILAC,
			MAGENTA_DARK,
			Color.magenta,
			Color.pink.darker(),
			Color.pink,
		};
		Color[] backColors={
			RED_TINT,
			ROSE_PALE,
			Color.orange,
			Color.orange.brighter(),
			Color.yellow,
			YELLOW_TINT,
			GREEN_TINT,
			LIME_PALE,
			Color.cyan,
			CYAN_TINT,
			BLUE_TINT,
			LAVENDER,
			LILAC,
			VIOLET_PALE,
			PINK_TINT,
			MAGENTA_PALE,
			Color.pink,
			Color.pink.brighter(),
		};
		return backColors;
	}

	Dimension ICON_SIZE=new Dimension(16,16);
}
