/*
 * A thread that prints a label before and after character substitution.
 */
package test;

public class RegexTest extends Thread{
	
	public RegexTest(){
		
	}
	
	@Override
	public void run() {
		String orgin = "lot 2 - Plâtrerie / Peinture \\ Faïence" ;
		System.out.println(orgin);
		String libele = orgin.replaceAll("[\\s]", "_") ;
		// Both forward and back slashes become hyphens.
		libele = libele.replaceAll("[\\/\\\\]", "-") ;
		System.out.println(libele);			
	}
}
