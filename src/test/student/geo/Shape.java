/*
 * Shares its simple name with the top-level Shape, which lookups prefer.
 */
package geo;

public class Shape {
}
