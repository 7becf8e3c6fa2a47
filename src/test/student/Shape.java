/**
 * Top-level Shape, which a lookup of Shape finds before geo.Shape.
 */
public class Shape {
}
