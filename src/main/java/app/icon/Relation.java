package app.icon;

/**
 * The relation types of a bound.
 */
enum Relation {
	EQ,
	GE;
}
