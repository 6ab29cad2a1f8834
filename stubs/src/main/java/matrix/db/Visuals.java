// Stand-in for the platform's visual settings of a new object: the stand-in keeps none.
package matrix.db;

public class Visuals {
}
