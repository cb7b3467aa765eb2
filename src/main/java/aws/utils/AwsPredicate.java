/*
 * Predicate over a variable number of arguments of one type.
 */
package aws.utils;

public interface AwsPredicate<T> {
	
	boolean apply(T... params);
}
