package app.config;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

import app.coordinator.MainApp;

/** The LocaleComparator compares two locale (Locale) objects.
 *
 */
final class LocaleComparator implements Comparator
{

/* Private members */
private Collator collator = null;			// locale collator
/* Constructor:
 *	LocaleComparator() - new object
 */
public LocaleComparator()
{
// Create object
Locale locale = MainApp.getInstance().getMainFrame().getLocale();
collator = locale == null ? Collator.getInstance() :
	Collator.getInstance(locale);
}

/* compare:
 *	compare two Locale objects
 * 1. The locales are compared by their display names in their own language
 * 2. Null references are placed after non-null references
 */
@Override
public final int compare(final Object obj1, final Object obj2)
{
// Compare the locales
Locale loc1 = (Locale) obj1, loc2 = (Locale) obj2;
if (loc1 == null && loc2 == null) return 0;
else if (loc1 == null) return 1;	// null language is last
else if (loc2 == null) return -1;
LocaleComparator comp = this;
String name1 = loc1.getDisplayName(loc1);
String name2 = loc2.getDisplayName(loc2);
return comp.collator.compare(name1, name2);
}
}
