/*
 * Empty public class in the data package, with no fields or methods.
 */
package data;

public class ResourceGetter {
}
