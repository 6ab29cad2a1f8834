// Stand-in for the platform's list type: the java.util.List the platform's string lists are.
package matrix.util;

public interface List<E> extends java.util.List<E> {
}
