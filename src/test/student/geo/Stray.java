// No package line: the path says geo.Stray, the class is Stray.
public class Stray {
}
