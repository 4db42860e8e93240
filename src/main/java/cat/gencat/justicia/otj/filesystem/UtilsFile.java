package cat.gencat.justicia.otj.filesystem;

import cat.gencat.justicia.otj.base.BaseFTPTransfer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.xmlbeans.XmlObject;

/**
 * File helpers that return int status codes instead of throwing: 0 for success, 1 for an error, 2
 * when the input is missing.
 */
public class UtilsFile extends BaseFTPTransfer {
	
	/**
	 * Escriu el byte[] rebut en el fitxer indicat como a paràmetre
	 * @param contingutFitxer Byte array del contigut de entrada
	 * @param nomFitxerSortida Nom del fitxer de sortida
	 * @param pathFitxerSortida Directori on es desarà el fitxer
	 * @return 0 si s'ha escrit el fitxer, 1 en cas contrari
	 */
	public static int escriureFitxer(byte[] contingutFitxer, 
                                   String nomFitxerSortida, 
                                   String pathFitxerSortida
                                  ){
    int retorn = 1;
    init(UtilsFile.class);
		// Any null argument returns 1 without touching the filesystem.
		if (contingutFitxer!=null && nomFitxerSortida!=null && pathFitxerSortida!=null){
			FileOutputStream outputStream = null;
			try{
				// Path and name are joined directly, so the path must end with a separator. For
				// example "/tmp/out/" + "a.txt" gives "/tmp/out/a.txt", but "/tmp/out" + "a.txt"
				// gives "/tmp/outa.txt".
				File file = new File(pathFitxerSortida + nomFitxerSortida);
				outputStream = new FileOutputStream(file);
				outputStream.write(contingutFitxer);
				retorn = 0;
			} catch(FileNotFoundException e){
				logger.error(e.getMessage(), e);
			} catch (IOException e) {
				logger.error(e.getMessage(), e);
			} finally {
				if (outputStream!=null) try {outputStream.close();} catch (IOException e) {}
			}
		}
		return retorn;
	}

	/**
	 * Obri el fitxer <code>nomFitxerEntrada</code> del directori <code>pathFitxerEntrada</code>
	 * i retorna el seu contingut en format String, si el fitxer no és visible per la
	 * màquina del client del servei que cridi a aquest mètode es retornarà null
	 * @param nomFitxerEntrada
	 * @param pathFitxerEntrada
	 * @return contingut del fitxer.
	 */
	public static String getStringFromFile (String nomFitxerEntrada, String pathFitxerEntrada){
		return getStringFromBytes(getFitxerBytes(nomFitxerEntrada, pathFitxerEntrada));
	}

	/**
	 * Retorna el contingut rebut en format String, o null si el contingut és null
	 * @param contingutFitxer
	 * @return contingut en format String.
	 */
	public static String getStringFromBytes (byte[] contingutFitxer){
		// Converts using the platform default charset.
		if (contingutFitxer==null) return null;
		else return new String (contingutFitxer);
	}
	
	/**
	 * Obri el fitxer <code>nomFitxerEntrada</code> del directori <code>pathFitxerEntrada</code>
	 * si el fitxer no és visible per la màquina del client del servei que cridi a aquest
	 * mètode es retornarà null
	 * @param nomFitxerEntrada
	 * @param pathFitxerEntrada
	 * @return bytes.
	 */
	public static byte[] getFitxerBytes (String nomFitxerEntrada, String pathFitxerEntrada){
		byte[] retorn = null;
        init(UtilsFile.class);
        try{
        	// A null or blank name or path gives null, and so does a missing file. Read errors are
        	// logged and also give null.
        	if(nomFitxerEntrada != null && !nomFitxerEntrada.trim().equals("") && pathFitxerEntrada!=null && !pathFitxerEntrada.trim().equals("")){
        		
        		File fitxerEntrada = new File(pathFitxerEntrada + nomFitxerEntrada);
        		if(fitxerEntrada.exists()){				
        			FileInputStream fitxerInputStream = new FileInputStream (fitxerEntrada);
        			retorn = getBytesFromInputStream(fitxerInputStream);
        		}
        	}
        } catch(Exception e){
            logger.error(e.getMessage(), e);
        }
		return retorn;
	}
	
	/**
	 * Copia el fitxer <code>nomFitxerEntrada</code> del direcori <code>pathFitxerEntrada</code>
	 * en el direcori <code>pathFitxerSortida</code> amb el mateix nom.
	 * @param nomFitxerEntrada
	 * @param pathFitxerEntrada
	 * @param pathFitxerSortida
	 * @return
	 * - 0 -> Fitxer copiat
	 * - 1 -> Error
	 * - 2 -> El fitxer d'entrada no existeix
	 */
	public static int copiarFitxer(String nomFitxerEntrada, String pathFitxerEntrada, String pathFitxerSortida){
		int retorn = 1;
		init(UtilsFile.class);
		if(nomFitxerEntrada != null && !nomFitxerEntrada.trim().equals("")
		&& pathFitxerEntrada != null && !pathFitxerEntrada.trim().equals("")
		&& pathFitxerSortida != null && !pathFitxerSortida.trim().equals("")){
			FileInputStream fitxerInputStream = null;
			FileOutputStream fitxerOutputStream = null;
			try{
				File fitxerEntrada = new File(pathFitxerEntrada + nomFitxerEntrada);
				if (fitxerEntrada.exists()){
					fitxerInputStream = new FileInputStream (fitxerEntrada);
					// The output keeps the input's name. An existing output file is overwritten.
					fitxerOutputStream = new FileOutputStream (new File (pathFitxerSortida + nomFitxerEntrada));
					
					// The whole input is held in memory before it is written.
					fitxerOutputStream.write(getBytesFromInputStream(fitxerInputStream));
					retorn = 0;
				} else {
                    logger.error("ERROR el fitxer " + pathFitxerEntrada + nomFitxerEntrada + " no existeix");
					retorn = 2;
				}
			} catch (FileNotFoundException e){
				logger.error(e.getMessage(), e);
			} catch (IOException e){
				logger.error(e.getMessage(), e);
			} finally {
				if (fitxerOutputStream!=null) try {fitxerOutputStream.close();} catch (IOException e) {}
				if (fitxerInputStream!=null) try {fitxerInputStream.close();} catch (IOException e) {}
			}
		}
		return retorn;
	}

	/**
	 * Copia el fitxer <code>pathNomFitxerEntrada</code> en el fitxer <code>pathNomFitxerSortida</code>.
	 * @param pathNomFitxerEntrada
	 * @param pathNomFitxerSortida
	 * @return
	 * - 0 -> Fitxer copiat
	 * - 1 -> Error
	 * - 2 -> El fitxer d'entrada no existeix
	 */
	public static int copiarFitxerPathNom(String pathNomFitxerEntrada, String pathNomFitxerSortida){
		int retorn = 1;
		init(UtilsFile.class);
		if(pathNomFitxerEntrada != null && !pathNomFitxerEntrada.trim().equals("")
		&& pathNomFitxerSortida != null && !pathNomFitxerSortida.trim().equals("")){
			FileInputStream fitxerInputStream = null;
			FileOutputStream fitxerOutputStream = null;
			try{
				File fitxerEntrada = new File(pathNomFitxerEntrada);
				if (fitxerEntrada.exists()){
					fitxerInputStream = new FileInputStream (fitxerEntrada);
					fitxerOutputStream = new FileOutputStream (new File (pathNomFitxerSortida));
					
					fitxerOutputStream.write(getBytesFromInputStream(fitxerInputStream));
					retorn = 0;
				} else {
                    logger.error("ERROR el fitxer " + pathNomFitxerEntrada + " no existeix");
					retorn = 2;
				}
			} catch (FileNotFoundException e){
				logger.error(e.getMessage(), e);
			} catch (IOException e){
				logger.error(e.getMessage(), e);
			} finally {
				if (fitxerOutputStream!=null) try {fitxerOutputStream.close();} catch (IOException e) {}
				if (fitxerInputStream!=null) try {fitxerInputStream.close();} catch (IOException e) {}
			}
		}
		return retorn;
	}
	
	/**
	 * Mou el fitxer <code>nomFitxerEntrada</code> del direcori <code>pathFitxerEntrada</code>
	 * en el direcori <code>pathFitxerSortida</code> amb el mateix nom.
	 * @param nomFitxerEntrada
	 * @param pathFitxerEntrada
	 * @param pathFitxerSortida
	 * @return
	 * - 0 -> Fitxer mogut
	 * - 1 -> Error
	 * - 2 -> El fitxer d'entrada no existeix
	 */
	public static int moureFitxer(String nomFitxerEntrada, String pathFitxerEntrada, String pathFitxerSortida){
		int retorn = 1;
		init(UtilsFile.class);
		// A move is a copy followed by a delete. The source is removed only when the copy returned
		// 0, so a failed copy leaves it in place.
		retorn = copiarFitxer(nomFitxerEntrada, pathFitxerEntrada, pathFitxerSortida);
		if(retorn == 0) retorn = eliminarFitxer(nomFitxerEntrada, pathFitxerEntrada);
		return retorn;
	}
	
	/**
	 * Elimina el fitxer <code>nomFitxer</code> del direcori <code>pathFitxer</code>
	 * @param nomFitxer
	 * @param pathFitxer
	 * @return
	 * - 0 -> Fitxer eliminat
	 * - 1 -> Error
	 * - 2 -> El fitxer d'entrada no existeix
	 */
	public static int eliminarFitxer(String nomFitxer, String pathFitxer){
		int retorn = 1;
		init(UtilsFile.class);
		File fitxerEntrada = new File(pathFitxer + nomFitxer);
		if (fitxerEntrada.exists()){
			retorn = fitxerEntrada.delete() ? 0 : 1;
		} else {
            logger.error("ERROR el fitxer " + pathFitxer + nomFitxer + " no existeix");
			retorn = 2;
		}
		return retorn;
	}
	
	// Returns the contents of the InputStream in a byte array.
	private static byte[] getBytesFromInputStream(InputStream inputStream) throws IOException {
		try {
			long length = inputStream.available();
			byte[] bytes = new byte[(int)length];
			int offset = 0;
			int numRead = 0;
			while (offset < bytes.length && (numRead=inputStream.read(bytes, offset, bytes.length-offset)) >= 0) offset += numRead;
			if (offset < bytes.length) throw new IOException("Could not completely read input ");
			return bytes;
		} finally {
			inputStream.close();
		}
	}
	
	/**
	 * Returns 2 on any failure, not 1 as the other methods do.
	 */
	public static int desaFitxerXmlObject(String nomFitxer, String pathFitxer, XmlObject dadesXML) {
		int retorn = 1;
		init(UtilsFile.class);
		try{
			dadesXML.save(new File(pathFitxer + nomFitxer));
			retorn = 0;
        }catch(Exception e){
            logger.error(e.getMessage(), e);
            retorn = 2;
        }
		return retorn;
	}
}
