/*
 * Declares an entry point whose body is empty, so running it does nothing.
 */
package mellemex.test;

public class main {
    public static void main(String[] args) {
    }
}
