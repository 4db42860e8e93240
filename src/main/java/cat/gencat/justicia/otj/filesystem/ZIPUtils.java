/*
 * Builds zip archives from lists of files, lists an archive's entry names, and unpacks an archive
 * into a directory, using java.util.zip and the shared logger. Every path is made by plain string
 * concatenation of directory and name, so directories must end with a separator, e.g. "/tmp/" +
 * "a.txt". compress and decompress return 0 for success, 1 for error and 2 for a missing input.
 * listContents returns null when the archive cannot be opened.
 */
package cat.gencat.justicia.otj.filesystem;

import cat.gencat.justicia.otj.base.BaseFTPTransfer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZIPUtils extends BaseFTPTransfer  {
	
    /**
     * Comprimeix en el fitxer <code>pathFitxerSortida</code>+<code>nomFitxerSortida</code> els fitxers utilitzant el format zip.	 
     * @param nomFitxersEntrada i pathFitxersEntrada han de coincidir en mida i ser correlatius
     * @return
     * - 0 -> Fitxers comprimits
     * - 1 -> Error
     * - 2 -> El fitxer d'entrada no existeix
     */
    public static int compress (String[] pathFitxersEntrada, String[] nomFitxersEntrada, String pathFitxerSortida, String nomFitxerSortida){
        // Stays 1 when validation fails, and that case is not logged.
        int retorn = 1;
        init(ZIPUtils.class);
        // The two arrays must be the same length. Empty arrays pass, giving a zip with no entries
        // and a return of 0.
        if (pathFitxersEntrada != null && nomFitxersEntrada != null && pathFitxersEntrada.length == nomFitxersEntrada.length
     		   		&& pathFitxerSortida!=null && !pathFitxerSortida.trim().equals("")
     		   		&& nomFitxerSortida!=null && !nomFitxerSortida.trim().equals("")){
            
    	   ZipOutputStream out = null;     

           try {
          	boolean noExisteix = false;
          	// Every input is checked before the output is created, so a missing file leaves no
          	// partial archive. The loop stops at the first missing file and the method returns 2.
          	for (int i=0; i<pathFitxersEntrada.length && !noExisteix; i++) {
          		String pathFitxerEntrada = pathFitxersEntrada[i];
          		String nomFitxerEntrada = nomFitxersEntrada[i];            
          		File fitxerEntrada = new File(pathFitxerEntrada + nomFitxerEntrada);
          		if (!fitxerEntrada.exists()){
          			noExisteix = true;
                    logger.error("ERROR el fitxer " + pathFitxerEntrada + nomFitxerEntrada + " no existeix");
                    retorn = 2;
          		 }
          	}     
              
            if (!noExisteix) {
                // Create a ZipOutputStream 
                out = new ZipOutputStream(new FileOutputStream(pathFitxerSortida + nomFitxerSortida));
                // Compress the files
                for (int i=0; i<pathFitxersEntrada.length; i++) {
               	 // Each entry is named by the file name alone, without its directory. Two inputs
               	 // with the same name from different folders make putNextEntry throw ZipException,
               	 // an IOException, so the method returns 1.
               	 String pathFitxerEntrada = pathFitxersEntrada[i];
               	 String nomFitxerEntrada = nomFitxersEntrada[i];      
               	 FileInputStream in = null;                
                    try {
                        // Open the input file
               		  in = new FileInputStream(pathFitxerEntrada + nomFitxerEntrada);
                        // Add ZIP entry to output stream.
                        out.putNextEntry(new ZipEntry(nomFitxerEntrada));
                        // Transfer bytes from the file to the ZIP file
                        byte[] buf = new byte[1024];
                        int len;
                        // read returns -1 at end of file, which ends the copy; each chunk holds at
                        // most 1024 bytes.
                        while ((len = in.read(buf)) > 0) {
                       	 out.write(buf, 0, len);
                        }
                        // Complete the entry
                        out.closeEntry();
                    }finally{
       					// Each input stream is closed on its own iteration, even if adding that
       					// entry throws.
       					if (in!=null) try {in.close();} catch (IOException e)  {}
                    }
                }
                // Reached only after every entry has been written.
                retorn = 0;
            }
          } catch (IOException e) {
               logger.error(e.getMessage(), e);
          } finally{
       	   // Closing the ZipOutputStream finishes the archive and closes the underlying file
       	   // stream.
       	   if (out!=null) try {out.close();} catch (IOException e) {}
          }
        }
        return retorn;
    }
    
    /**
     * Unlike the other methods, its arguments are not checked for null or blank values.
     */
    public static List<String> listContents(String pathFitxerEntrada, String nomFitxerEntrada) {
        List<String> resultat = null;
        init(ZIPUtils.class);
        
        ZipFile zf = null;
        try {
          zf = new ZipFile(pathFitxerEntrada + nomFitxerEntrada);
          // The list is created only after the archive opens, so null means opening failed, while
          // an empty list means an archive with no entries.
          resultat = new LinkedList<String>();
          for (Enumeration<? extends ZipEntry> entries = zf.entries(); entries.hasMoreElements();) {
            // Names appear as stored in the archive, and directory entries keep their trailing
            // "/".
            resultat.add(entries.nextElement().getName());
          }
        } catch (IOException e) {
            // Only the message is logged here, without the exception.
            logger.error("ERROR llistant el contingut del fitxer " + pathFitxerEntrada + nomFitxerEntrada );            
        } finally{
        	if (zf!=null) try {zf.close();} catch (IOException e) {}
        }
        return resultat;
    }
    
    
    /**
     * Descomprimeix els fitxers del fitxer <code>pathFitxerEntrada</code>+<code>nomFitxerEntrada</code> en el directori destí:
     * pathFitxerSortida. Es necessiten tots els fitxers continguts en el fitxer comprimit.
     * @param pathFitxerEntrada
     * @param nomFitxerEntrada
     * @param pathFitxerSortida
     * @return
     * - 0 -> Fitxers descomprimits
     * - 1 -> Error
     * - 2 -> El fitxer d'entrada no existeix
     */
    public static int decompress (String pathFitxerEntrada, String nomFitxerEntrada, String pathFitxerSortida){
        // Stays 1 when any argument is null or blank.
        int retorn = 1;
        ZipInputStream in = null;
        init(ZIPUtils.class);
        if (pathFitxerEntrada != null && !pathFitxerEntrada.trim().equals("") &&
          		nomFitxerEntrada!=null && !nomFitxerEntrada.trim().equals("") &&
          		pathFitxerSortida!=null && !pathFitxerSortida.trim().equals("")){
            try {
          	File fitxerEntrada = new File(pathFitxerEntrada + nomFitxerEntrada);
          	if (fitxerEntrada.exists()){
				 in = new ZipInputStream(new FileInputStream(fitxerEntrada));
             ZipEntry entry = null;
             // The canonical form resolves "." and ".." and symbolic links, so it can be compared
             // by prefix.
             String pathSortidaCanonic = new File(pathFitxerSortida).getCanonicalPath();
             while((entry = in.getNextEntry()) != null){
                 // Reject entries that would be written outside the output directory
                 File fitxerSortida = new File(pathFitxerSortida + entry.getName());
                 // Appending the separator stops a sibling such as /data/out2 from matching
                 // /data/out. With output /data/out/, entry "a.txt" resolves to /data/out/a.txt
                 // and passes, while "../x" resolves to /data/x and fails.
                 if (!fitxerSortida.getCanonicalPath().startsWith(pathSortidaCanonic + File.separator)) {
                     // Throwing aborts the whole extraction. Entries already written stay on disk,
                     // and the catch below returns 1.
                     throw new IOException("ERROR l'entrada " + entry.getName() + " queda fora del directori de sortida");
                 }
                 // Open the output file 
  					FileOutputStream out = null;
                 try {
                     // Parent folders are not created here. An entry inside a subfolder that does
                     // not yet exist makes FileOutputStream fail, and the method returns 1.
                     out = new FileOutputStream(pathFitxerSortida + entry.getName());
                     // Buffer size
                     byte buffer[] = new byte[1024];
                     // Transfer bytes from the ZIP file to the output file
                     int len;
                     // On a ZipInputStream, read returns only the current entry's bytes and
                     // reports end at its boundary, and getNextEntry then moves to the next entry.
                     while ((len = in.read(buffer)) > 0) {
                     		out.write(buffer, 0, len);
                     }
                 } finally {
                    // Close the file
                    if (out!=null) out.close();     
                 }
             }
             // Reached only after every entry has been written out.
             retorn = 0;
             } else{
                 // A missing archive returns 2, separate from other errors.
                 retorn = 2;
                 logger.error("ERROR el fitxer " + pathFitxerEntrada + nomFitxerEntrada + " no existeix");
 			}            
         } catch (FileNotFoundException e) {
             logger.error(e.getMessage(), e);     
         } catch (IOException e) {
             logger.error(e.getMessage(), e);
         } finally{
        		// Closing the ZipInputStream also closes the file stream it wraps.
        		if (in!=null) {
         		try {in.close();} catch (IOException e) {}
        		}
         }
      }
      return retorn;
    }
}
