package cat.gencat.justicia.otj.ftp;

import cat.gencat.justicia.otj.base.BaseFTPTransfer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/**
 * 
 * Classe auxiliar per a la transferencia de fitxers per FTP.
 *
 */
public final class FTPTransfer extends BaseFTPTransfer {

	/**
	 * Puja un fitxer sencer en modus binari segons un timeout.
	 * 
	 * @param server 
	 * @param username
	 * @param password
	 * @param fileRemote, nom del fitxer destí
	 * @param fileLocal, nom del fitxer origen
	 * @param timeout
	 * @return 
	 */
	public final static int transferPutBinary(String server, String username, String password,
			String fileRemote, String fileLocal, int timeout) {

		// Upload in binary mode. Returns 0 only when the server confirms the store, and 1 on any
		// failure.
		return transfer(true, true, server, username, password, fileRemote, fileLocal, timeout);
	}
	
	/**
	 * Puja un fitxer sencer en modus binari.
	 * 
	 * @param server 
	 * @param username
	 * @param password
	 * @param fileRemote, nom del fitxer destí
	 * @param fileLocal, nom del fitxer origen
	 * @return
	 */
	public final static int transferPutBinary(String server, String username, String password,
			String fileRemote, String fileLocal) {

		// DEFAULT_TIMEOUT is used as both the connect timeout and the socket
		// timeout.
		return transferPutBinary(server, username, password,
				fileRemote, fileLocal, DEFAULT_TIMEOUT);
	}

	/**
	 * Baixa un fitxer sencer per FTP en modus binari segons un timeout.
	 *
	 * @param server 
	 * @param username
	 * @param password
	 * @param fileRemote, nom del fitxer amb rutes del servidor
	 * @param fileLocal, nom del fitxer a crear
	 * @param timeout
	 * @return
	 */
	public final static int transferGetBinary(String server, String username, String password,
			String fileRemote, String fileLocal, int timeout) {

		// Download in binary mode. Same 0/1 return convention as the upload.
		return transfer(false, true, server, username, password, fileRemote, fileLocal, timeout);
	}
	
	/**
	 * Baixa un fitxer sencer per FTP en modus binari.
	 * Per defecte amb un timeout de 2 minuts.
	 * 
	 * @param server 
	 * @param username
	 * @param password
	 * @param fileRemote, nom del fitxer amb rutes del servidor
	 * @param fileLocal, nom del fitxer a crear
	 * @return
	 */
	public final static int transferGetBinary(String server, String username, String password,
			String fileRemote, String fileLocal) {

		return transferGetBinary(server, username, password,
				fileRemote, fileLocal, DEFAULT_TIMEOUT);
	}

	/**
	 * Puja un fitxer sencer en modus ascii segons un timeout.
	 * 
	 * @param server 
	 * @param username
	 * @param password
	 * @param fileRemote, nom del fitxer amb rutes del servidor
	 * @param fileLocal, nom del fitxer origen
	 * @param timeout
	 * @return
	 */
	public final static int transferPutASCII(String server, String username, String password,
			String fileRemote, String fileLocal, int timeout) {

		return transfer(true, false, server, username, password, fileRemote, fileLocal, timeout);
	}
	
	/**
	 * Puja un fitxer sencer en modus ascii.
	 * Per defecte amb un timeout de 2 minuts.	
	 * 
	 * @param server 
	 * @param username
	 * @param password
	 * @param fileRemote, nom del fitxer amb rutes del servidor
	 * @param fileLocal, nom del fitxer origen
	 * @return
	 */
	public final static int transferPutASCII(String server, String username, String password,
			String fileRemote, String fileLocal) {

		return transferPutASCII(server, username, password,
				fileRemote, fileLocal, DEFAULT_TIMEOUT);
	}

	/**
	 * Baixa un fitxer sencer per FTP en modus ascii
	 * 	segons un timeout.
	 * 
	 * @param server 
	 * @param username
	 * @param password
	 * @param fileRemote, nom del fitxer amb rutes del servidor
	 * @param fileLocal, nom del fitxer a crear
	 * @param timeout
	 * @return
	 */
	public final static int transferGetASCII(String server, String username, String password,
			String fileRemote, String fileLocal, int timeout) {

		return transfer(false, false, server, username, password, fileRemote, fileLocal, timeout);
	}
	
	/**
	 * Baixa un fitxer sencer per FTP en modus ascii.
	 * Per defecte amb un timeout de 2 minuts.
	 * 
	 * @param server 
	 * @param username
	 * @param password
	 * @param fileRemote, nom del fitxer amb rutes del servidor
	 * @param fileLocal, nom del fitxer a crear
	 * @return
	 */
	public final static int transferGetASCII(String server, String username, String password,
			String fileRemote, String fileLocal) {

		return transferGetASCII(server, username, password,
				fileRemote, fileLocal, DEFAULT_TIMEOUT);
	}

	/**
	 * Deletes a remote file with the default timeout, DEFAULT_TIMEOUT. Returns 0 on success and 1
	 * otherwise.
	 */
	public final static int deleteFile(String server, String username, String password, String fileName) {
		
		return deleteFile(server, username, password, fileName, DEFAULT_TIMEOUT);
	}
	
	public final static int deleteFile(String server, String username, String password, String fileName, int timeout) {
		
		// Stays 1 unless the server confirms the deletion. A connection error, a failed login or a
		// refusal all return 1.
		int resultat = 1;
		
		init(FTPTransfer.class); 
		
		// Non-null from the start, so the finally block always has a client. If connect throws,
		// this client is not connected and disconnect skips it.
		FTPClient ftp = new FTPClient();
		
		try {
			ftp = connect(server, timeout);
			
			addListener(ftp);
			
			// Logout is sent after a failed login too, so the session is ended before the socket
			// is closed.
			if (ftp != null && ftp.login(username, password)){
				if (ftp.deleteFile(fileName)) {
					resultat = 0;
				}
				ftp.logout();
			}else if (ftp != null){
				ftp.logout();
			}
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
		} finally {
			// Runs on every path, including after an IOException.
			disconnect(ftp);
		}		
		return resultat;
	}

	/**
	 * Tanca la connexió ftp.
	 * 	
	 * @param ftp
	 */
	private static void disconnect(FTPClient ftp) {
		init(FTPTransfer.class);
		// Only a connected client is closed. An IOException on close is ignored, so it cannot
		// change the result already computed.
		if (ftp != null && ftp.isConnected()) {
			try {
				ftp.disconnect();
			} catch (IOException f) {
				// do nothing
			}
		}
	}

	/**
	 * Punt per afegir un event listener; actualment no en afegeix cap.
	 * 	
	 * @param ftp
	 */
	private static void addListener(final FTPClient ftp) {
	}
	/**
	 * Connecta el ftp client.
	 * 	
	 * @param server
	 * @param timeOut
	 * @return
	 * @throws IOException
	 */
	private static FTPClient connect(String server, int timeOut) throws IOException {
		
		FTPClient ftp = new FTPClient();

		init(FTPTransfer.class);

		// Both timeouts must be set before connect(). The default timeout becomes the socket
		// timeout, and the connect timeout limits the TCP connect.
		ftp.setDefaultTimeout(timeOut);
	    ftp.setConnectTimeout(timeOut);
		ftp.connect(server);
		// after connection attempt, you should check the reply code to verify success.
		int reply = ftp.getReplyCode();
		// A non-positive greeting closes the connection, but the client is still returned. This
		// method never returns null.
		if (!FTPReply.isPositiveCompletion(reply)) {
			ftp.disconnect();
		}

		return ftp;
	}

	/**
	 * Transferencia de fitxer de pujada/baixada en binari/ascii segons timeout.
	 * 
	 * @param storeFile
	 * @param binaryTransfer
	 * @param server
	 * @param username
	 * @param password
	 * @param fileRemote
	 * @param fileLocal
	 * @param timeout
	 * @return
	 */
	 private final static int transfer(boolean storeFile, boolean binaryTransfer, String server,
			String username, String password, String fileRemote, 
			String fileLocal, int timeout) {
		
		// Only set to 0 after the server confirms the store or retrieve.
		int resultat = 1;	 // failed
		
		FTPClient ftp = new FTPClient();
		
		init(FTPTransfer.class); 
		
		try {
			ftp = connect(server, timeout);
			
			addListener(ftp);
			
			if (ftp != null && ftp.login(username, password)){
				
				// For ASCII requests nothing is set, so the client default type (ASCII) applies
				// and line endings may be converted.
				if(binaryTransfer)
					ftp.setFileType(FTP.BINARY_FILE_TYPE);
				
				// Must be chosen before the data transfer. In passive mode the client opens the
				// data connection to the server.
				ftp.enterLocalPassiveMode();
				
				if (storeFile) {
					InputStream input = null;
					boolean isStoreFile=false;
					
					try {
						File file = new File(fileLocal);
			        	// A missing local file skips the upload and leaves the result at 1. Logout
			        	// still runs.
			        	if (file.exists()){
							input = new FileInputStream(file);
							isStoreFile = ftp.storeFile(fileRemote, input);
			        	}
					} finally {
						// Closed even if storeFile throws, so the local file handle is released
						// before logout.
						if (input != null){
							input.close();
						}
					}
					
					if (isStoreFile) {
						resultat = 0; // ok
					}
				} else {
					OutputStream output = null;
					boolean isRetrieveFile =false;
					
		        	try {
			        	// The local file is created or truncated before the retrieve. A failed
			        	// download can therefore leave an empty or partial file at fileLocal.
			        	output = new FileOutputStream(new File(fileLocal));
			        	isRetrieveFile = ftp.retrieveFile(fileRemote, output);
		        	} finally {
		        		if (output != null){
		        			output.close();
		        		}
		        	}
		        	if (isRetrieveFile) {
		        		resultat = 0; // ok
		        	}
				}
				ftp.logout();
			}else if (ftp != null){
				ftp.logout();
			}
		}catch (IOException e) {
			// Any IOException, from login, transfer or closing a stream, is logged and gives
			// result 1. It is not rethrown.
			logger.error(e.getMessage(), e);
		} finally {
			disconnect(ftp);
		}
		return resultat;
	}

}
