/*
 * Declares an empty class with no fields, constructors or methods.
 */
package test;

public class MySSLSocketFactory {
}
