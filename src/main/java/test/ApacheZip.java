/*
 * Manual check that archives a folder whose name contains accented characters, then prints each
 * error the archive helper returns together with the message of the exception it wraps.
 */
package test;

import mellemex.Erreur;
import mellemex.outil.Zip;

import java.io.File;

public class ApacheZip {
    public static void main(String[] args){
        try{
            File myZip = new File("Z:\\Utilisateur\\Applets\\Tester les zips\\myZip.zip"); 
            File myFolder = new File("Z:\\Utilisateur\\Applets\\Tester les zips\\ùéèàâäêëüûîïôö"); 
            String pathDecomp = "Z:\\Utilisateur\\Applets\\Tester les zips\\decompress"; 
                           
            // Problems come back as an array rather than as a thrown exception. Anything the
            // helper does throw is caught below and printed.
            Erreur[] lesErreurs = Zip.faireArchive(myZip, myFolder, myFolder.getAbsolutePath());
            
            if(lesErreurs.length > 0){
                for(Erreur err : lesErreurs){
                    System.out.println("- " + err.getMessage()+"\n"+err.getException().getMessage());
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
                     
    }
}
