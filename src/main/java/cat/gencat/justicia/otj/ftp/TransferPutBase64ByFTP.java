package cat.gencat.justicia.otj.ftp;

import cat.gencat.justicia.otj.base.BaseFTPTransfer;
import cat.gencat.justicia.otj.filesystem.Base64;

import java.io.File;

/**
 * 
 * Classe auxiliar per a la transferencia de fitxers per FTP.
 * Per puja per FTP un fitxer base64 convin descodificar cap 
 * a binari, i baixar a un fitxer temporal de disc i per últim
 * pujal amb FTP a destí.
 *
 */
public class TransferPutBase64ByFTP extends BaseFTPTransfer {

	
	/**
	 * Pujar binari des d'una cadena base64 (que anirà a parar a un fitxer).
	 * 
	 * @param server 
	 * @param username
	 * @param password
	 * @param fileRemote
	 * @param base64, cadena en base64
	 * @param timeout
	 * @return
	 */
	public final static int transferPutBinary(String server, String username, String password,
			String fileRemote, String base64, int timeout) {

		// Stays 1 if decoding or writing throws. Otherwise the FTPTransfer result (0 ok, 1 failed)
		// is passed through unchanged.
		int resultat = 1;	 // failed
		
		init(TransferPutBase64ByFTP.class);
		
		String filenameOut = null;
		try {
			// Decodes to a temporary file, and its path becomes the local file of the binary
			// upload. A null base64 throws here and is caught below.
			filenameOut = Base64.decodeAndTmpWrite(base64.getBytes());			
			resultat = FTPTransfer.transferPutBinary(server, username, password, fileRemote, filenameOut, timeout);
		} catch (Exception e) {
			// Catches Exception rather than only IOException, so runtime errors from decoding also
			// end as 1 instead of propagating.
			logger.error(e.getMessage(), e);
		} finally {
			// The temporary file is removed whether or not the upload succeeded.
			if (filenameOut != null) new File(filenameOut).delete();
		}		
		return resultat;
	}
	
	/**
	 * Pujar binari des d'una cadena base64 (que anirà a parar a un fitxer).
	 * @param server 
	 * @param username
	 * @param password
	 * @param fileRemote
	 * @param base64, cadena en base64
	 * @return
	 */
	public final static int transferPutBinary(String server, String username, String password,
			String fileRemote, String base64) {
		
		return transferPutBinary(server, username, password, fileRemote, base64, DEFAULT_TIMEOUT);
	}
	
	/**
	 * Pujar ASCII des d'una cadena base64 (que anirà a parar a un fitxer).
	 * 
	 * @param server 
	 * @param username
	 * @param password
	 * @param fileRemote
	 * @param base64, cadena en base64
	 * @param timeout
	 * @return
	 */
	public final static int transferPutASCII(String server, String username, String password,
			String fileRemote, String base64, int timeout) {

		int resultat = 1;	 // failed
		
		init(TransferPutBase64ByFTP.class); 
		
		String filenameOut = null;
		try {
			// Same as the binary path, but the decoded file is uploaded in ASCII mode, where line
			// endings may be converted.
			filenameOut = Base64.decodeAndTmpWrite(base64.getBytes());			
			resultat = FTPTransfer.transferPutASCII(server, username, password, fileRemote, filenameOut, timeout);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		} finally {
			if (filenameOut != null) new File(filenameOut).delete();
		}
		return resultat;
	}

	/**
	 * Pujar ASCII des d'una cadena base64 (que anirà a parar a un fitxer).
	 * 
	 * @param server 
	 * @param username
	 * @param password
	 * @param fileRemote
	 * @param base64, cadena en base64
	 * @return
	 */
	public final static int transferPutASCII(String server, String username, String password,
			String fileRemote, String base64) {
		
		return transferPutASCII(server, username, password, fileRemote, base64, DEFAULT_TIMEOUT);
	}
	
	
}
