/*
 * Empty abstract class with no members, usable only as a supertype.
 */
package app.nas;

public abstract class NasEntryBase {
}
