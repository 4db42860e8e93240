package cat.gencat.justicia.otj.sftp;

import cat.gencat.justicia.otj.filesystem.Base64;

import java.io.File;

/**
 * Fitxer: TransferPutBase64BySFTP.java<br>
 * 
 * Aquesta classe s'utilitza per pujar per SFTP un fitxer codificat en Base64.
 * <br>
 * Parameters:<br>
 * server (obligatori): adreça del servidor a connectar<br>
 * username (obligatori): nom d'usuari per connectar-se al servidor<br>
 * password (obligatori): paraula de pas del compte del servidor<br>
 * fileRemote (obligatori): ruta al directori indicant el nom del fitxer
 * remot (ex: nomFitxerRemot.txt)<br>
 * base64 (obligatori): contingut del fitxer en Base64<br>
 * 
 */
public class TransferPutBase64BySFTP extends CommonSFTPTransfer {

	/**
	 * Transmissió mitjançant el servei SFTP del fitxer donat de forma binària i
	 * passant el fitxer a bytes.<br>
	 * 
	 * Exemple:<br>
	 * int result =
	 * TransferPutBase64BySFTP.transferPutWithPassword("servidor","user","password"
	 * ,"/DIRECTORI/arxiuRemot.txt","contingut Base64", timeout);<br>
	 * 
	 * @param server
	 *            Indica l'ubicació de servidor accedir.
	 * @param username
	 *            Nom d'usuari del servidor.
	 * @param password
	 *            Paraula de pas del compte d'usuari del servidor.
	 * @param fileRemote
	 *            Ubicació remota del fitxers a desar. Normalment és una ruta.
	 * @param base64
	 *            Contingut del fitxer en base 64.
	 * @param timeout
	 *            Temps de temps d'espera abans de caducar la transmissió.
	 * @return 0 si s'ha executat correctament.
	 */
	public static final int transferPutWithPassword(String server, String username, String password, String fileRemote, String base64, int timeout) {
		 
		// init runs before the try, so an exception from it reaches the caller instead of becoming
		// result 1.
		init(TransferPutBase64BySFTP.class);
		// Stays 1 unless SFTPTransfer returns, so any exception, including one from a null base64,
		// yields 1.
		int resultat = 1;
		// Logs server, user and target path. The password is not logged.
		logger.info("transferPutWithPassword(): server=" + server +  ", username=" + username + ", fileRemote=" + fileRemote);
		String filenameOut = null;
		try {
			// Decoded into a temporary local file because SFTPTransfer uploads from a file name.
			// Decoding runs before any connection is made.
			filenameOut = Base64.decodeAndTmpWrite(base64.getBytes());
			// The SFTPTransfer result is returned as is, so 0 means whatever that call treats as
			// success.
			resultat = SFTPTransfer.transferPutWithPassword(server, username, password, fileRemote, filenameOut, timeout);

		} catch (Exception e) {
			// Errors are only logged. The return value is the sole failure signal.
			logger.error(e.getMessage(), e);
		} finally {
			if (filenameOut != null) new File(filenameOut).delete();
		}

		return resultat;
	}

	
	/**
	 * Transmissió mitjançant el servei SFTP del fitxer donat de forma binària.<br>
	 * 
	 * @param server
	 *            Indica l'ubicació de servidor accedir.
	 * @param username
	 *            Nom d'usuari del servidor.
	 * @param password
	 *            Paraula de pas del compte d'usuari del servidor.
	 * @param fileRemote
	 *            Ubicació remota del fitxers a desar. Normalment és una ruta.
	 * @param base64
	 *            Contingut del fitxer en base 64.
	 * @return 0 si s'ha executat correctament.
	 */
	public static final int transferPutWithPassword(String server, String username, String password, String fileRemote, String base64) {
		// Overloads without a timeout delegate with DEFAULT_TIMEOUT, which is passed unchanged to
		// SFTPTransfer.
		return transferPutWithPassword(server, username, password, fileRemote, base64, DEFAULT_TIMEOUT);
	}
	
	
	/**
	 * Transmissió mitjançant el servei SFTP del fitxer donat de forma binària i
	 * passant el fitxer a bytes.<br>
	 * 
	 * Exemple:<br>
	 * int result =
	 * TransferPutBase64BySFTP.transferPutWithPassword("servidor",22,"user","password"
	 * ,"/DIRECTORI/arxiuRemot.txt","contingut Base64", timeout);<br>
	 * 
	 * @param server
	 *            Indica l'ubicació de servidor accedir.
	 * @param port
	 *            Port del protocol SFTP.
	 * @param username
	 *            Nom d'usuari del servidor.
	 * @param password
	 *            Paraula de pas del compte d'usuari del servidor.
	 * @param fileRemote
	 *            Ubicació remota del fitxers a desar. Normalment és una ruta.
	 * @param base64
	 *            Contingut del fitxer en base 64.
	 * @param timeout
	 *            Temps de temps d'espera abans de caducar la transmissió.
	 * @return 0 si s'ha executat correctament.
	 */
	public static final int transferPutWithPassword(String server, int port, String username, String password, String fileRemote, String base64, int timeout) {
		// Same contract as the overload without a port: 1 on any exception, otherwise the
		// SFTPTransfer result.
		int resultat = 1;

		init(TransferPutBase64BySFTP.class);

		String filenameOut = null;
		try {
			// The port only reaches SFTPTransfer. Decoding to the temporary file does not depend
			// on it.
			filenameOut = Base64.decodeAndTmpWrite(base64.getBytes());

			resultat = SFTPTransfer.transferPutWithPassword(server, port, username, password, fileRemote, filenameOut, timeout);

		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		} finally {
			if (filenameOut != null) new File(filenameOut).delete();
		}

		return resultat;
	}

	/**
	 * Transmissió mitjançant el servei SFTP del fitxer donat de forma binària.<br>
	 * 
	 * @param server
	 *            Indica l'ubicació de servidor accedir.
	 * @param port
	 *            Port del protocol SFTP.
	 * @param username
	 *            Nom d'usuari del servidor.
	 * @param password
	 *            Paraula de pas del compte d'usuari del servidor.
	 * @param fileRemote
	 *            Ubicació remota del fitxers a desar. Normalment és una ruta.
	 * @param base64
	 *            Contingut del fitxer en base 64.
	 * @return 0 si s'ha executat correctament.
	 */
	public static final int transferPutWithPassword(String server, int port, String username, String password, String fileRemote, String base64) {
		// Same default timeout, DEFAULT_TIMEOUT, as the overload without a port.
		return transferPutWithPassword(server, port, username, password, fileRemote, base64, DEFAULT_TIMEOUT);
	}

	/**
	 * Transmissió mitjançant el servei SFTP del fitxer donat de forma binària i
	 * passant el fitxer a bytes.<br>
	 * 
	 * Exemple:<br>
	 * int result =
	 * TransferPutBase64BySFTP.transferPutWithPrivateKey("servidor","user","id_rsa"
	 * , "/DIRECTORI/arxiuRemot.txt","contingut Base64", timeout);<br>
	 * 
	 * @param server
	 *            Indica l'ubicació de servidor accedir.
	 * @param username
	 *            Nom d'usuari del servidor.
	 * @param filePrivateKey
	 *            Ubicació del fitxer id_rsa de la clau privada key.id_rsa.
	 * @param fileRemote
	 *            Ubicació remota del fitxers a desar. Normalment és una ruta.
	 * @param base64
	 *            Contingut del fitxer en base 64.
	 * @param timeout
	 *            Temps de temps d'espera abans de caducar la transmissió.
	 * @return 0 si s'ha executat correctament.
	 */
	public static final int transferPutWithPrivateKey(String server, String username, String filePrivateKey, String fileRemote, String base64, int timeout) {

		// Same contract as the password variants: 1 on any exception, otherwise the SFTPTransfer
		// result.
		int resultat = 1;

		init(TransferPutBase64BySFTP.class);
		String filenameOut = null;
		try {
			// Decoded into a temporary file before the key is used, so malformed Base64 fails
			// before any connection.
			filenameOut = Base64.decodeAndTmpWrite(base64.getBytes());

			// filePrivateKey is passed through as a path. This class never reads the key itself.
			resultat = SFTPTransfer.transferPutWithPrivateKey(server, username, filePrivateKey, fileRemote, filenameOut, timeout);

		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		} finally {
			if (filenameOut != null) new File(filenameOut).delete();
		}

		return resultat;
	}
	
	
	/**
	 * Transmissió mitjançant el servei SFTP del fitxer donat de forma binària.<br>
	 * 
	 * @param server
	 *            Indica l'ubicació de servidor accedir.
	 * @param username
	 *            Nom d'usuari del servidor.
	 * @param filePrivateKey
	 *            Ubicació del fitxer id_rsa de la clau privada key.id_rsa.
	 * @param fileRemote
	 *            Ubicació remota del fitxers a desar. Normalment és una ruta.
	 * @param base64
	 *            Contingut del fitxer en base 64.
	 * @return 0 si s'ha executat correctament.
	 */
	public static final int transferPutWithPrivateKey(String server, String username, String filePrivateKey, String fileRemote, String base64) {
		// Delegates with the same default timeout.
		return transferPutWithPrivateKey(server, username, filePrivateKey, fileRemote, base64, DEFAULT_TIMEOUT);
	}

	/**
	 * Transmissió mitjançant el servei SFTP del fitxer donat de forma binària i
	 * passant el fitxer a bytes.<br>
	 * 
	 * Exemple:<br>
	 * int result =
	 * TransferPutBase64BySFTP.transferPutWithPrivateKey("servidor",22,"user","id_rsa"
	 * , "/DIRECTORI/arxiuRemot.txt","contingut Base64", timeout);<br>
	 * 
	 * @param server
	 *            Indica l'ubicació de servidor accedir.
	 * @param port
	 *            Port del protocol SFTP
	 * @param username
	 *            Nom d'usuari del servidor.
	 * @param filePrivateKey
	 *            Ubicació del fitxer id_rsa de la clau privada key.id_rsa.
	 * @param fileRemote
	 *            Ubicació remota del fitxers a desar. Normalment és una ruta.
	 * @param base64
	 *            Contingut del fitxer en base 64.
	 * @param timeout
	 *            Temps de temps d'espera abans de caducar la transmissió.
	 * @return 0 si s'ha executat correctament.
	 */
	public static final int transferPutWithPrivateKey(String server, int port, String username, String filePrivateKey, String fileRemote, String base64, int timeout) {

		// Stays 1 unless SFTPTransfer returns, so decoding errors and connection errors both yield
		// 1.
		int resultat = 1;

		init(TransferPutBase64BySFTP.class);
		String filenameOut = null;
		try {
			filenameOut = Base64.decodeAndTmpWrite(base64.getBytes());

			// Port and key path pass through unchanged. The only local work is the
			// Base64-to-temporary-file step.
			resultat = SFTPTransfer.transferPutWithPrivateKey(server, port, username, filePrivateKey, fileRemote, filenameOut, timeout);

		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		} finally {
			if (filenameOut != null) new File(filenameOut).delete();
		}

		return resultat;
	}

	/**
	 * Transmissió mitjançant el servei SFTP del fitxer donat de forma binària.<br>
	 * 
	 * @param server
	 *            Indica l'ubicació de servidor accedir.
	 * @param port
	 *            Port del protocol SFTP
	 * @param username
	 *            Nom d'usuari del servidor.
	 * @param filePrivateKey
	 *            Ubicació del fitxer id_rsa de la clau privada key.id_rsa.
	 * @param fileRemote
	 *            Ubicació remota del fitxers a desar. Normalment és una ruta.
	 * @param base64
	 *            Contingut del fitxer en base 64.
	 * @return 0 si s'ha executat correctament.
	 */
	public static final int transferPutWithPrivateKey(String server, int port, String username, String filePrivateKey, String fileRemote, String base64) {
		// Delegates with the default timeout, DEFAULT_TIMEOUT, like the other overloads without a
		// timeout.
		return transferPutWithPrivateKey(server, port, username, filePrivateKey, fileRemote, base64, DEFAULT_TIMEOUT);
	}

}
