/*
 * Declares an empty final class visible only inside its package.
 */
package app.cache.loader;

final class OrdinalMap {

}
