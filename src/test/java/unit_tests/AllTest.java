/*
 * Groups the JWT file and AWS assertion test classes into one JUnit suite.
 */
package unit_tests;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;

@RunWith(Suite.class)
@Suite.SuiteClasses({JwtFilesTest.class, TestAssertionsAws.class})
public class AllTest {

}
