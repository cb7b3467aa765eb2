/*
 * Shows a folder chooser on its own thread, opening in the user's home directory, and repeats the
 * dialog until the user cancels or approves a directory. Each approved path is passed to
 * AppletAWS.println. Picking a plain file brings a warning and reopens the dialog in that file's
 * parent.
 */
package test;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileSystemView;

import ui.composent.appletaws.AppletAWS;
import ui.composent.filechooser.FolderFilter;
import ui.composent.filechooser.FolderView;

public class AWSFileChooser extends Thread{

    public void run(){
        String defaultPath = new String();
        // This is a local constant, so the directory branches below are the ones taken.
        int openingMode=JFileChooser.DIRECTORIES_ONLY;
        File select = new File("");
        
        File home  = FileSystemView.getFileSystemView().getHomeDirectory();
        
        JFileChooser chooser = new JFileChooser(home);

        if(openingMode == JFileChooser.FILES_AND_DIRECTORIES || openingMode == JFileChooser.DIRECTORIES_ONLY){
            // Files stay selectable and visible; folder-only is enforced after approval, inside
            // the loop, by the isDirectory check.
            chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
            chooser.addChoosableFileFilter(new FolderFilter());
        }else
            chooser.setFileSelectionMode(openingMode);

        if(openingMode == JFileChooser.DIRECTORIES_ONLY)
            chooser.setFileView(new FolderView());

        // defaultPath is empty, so the chooser stays on the home directory.
        if(!defaultPath.isEmpty())
            chooser.setCurrentDirectory(new File(defaultPath));

        boolean ok=false;
        while(!ok){
            // Blocks until the dialog closes; cancel or error sets ok and ends the loop.
            int returnVal = chooser.showOpenDialog(AppletAWS.frame);
            if(returnVal == JFileChooser.APPROVE_OPTION) {
                select = chooser.getSelectedFile();
                File file = select;
                AppletAWS.println(select.getAbsolutePath());
                select.getAbsolutePath();

                if(openingMode == JFileChooser.DIRECTORIES_ONLY){
                    if(!select.isDirectory()){
                        JOptionPane.showMessageDialog(AppletAWS.frame, "Le fichier " + select.getName() + " n'est pas un dossier", "Erreur", JOptionPane.WARNING_MESSAGE);
                        // Reopening in the parent keeps the user next to the rejected file.
                        chooser.setCurrentDirectory(select.getParentFile());
                        continue;
                    }else{
                        JOptionPane.showMessageDialog(AppletAWS.frame, "OK", "Erreur", JOptionPane.WARNING_MESSAGE);
                        ok=true;
                        continue;
                    }
                }
            }else
                ok=true;
        }
        ok=false;
    }
}
