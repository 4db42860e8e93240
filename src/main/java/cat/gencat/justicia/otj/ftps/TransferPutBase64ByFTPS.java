package cat.gencat.justicia.otj.ftps;

import cat.gencat.justicia.otj.base.BaseFTPTransfer;
import cat.gencat.justicia.otj.filesystem.Base64;

import java.io.File;

/**
 * Fitxer: TransferPutBase64ByFTPS.java<br>
 * 
 * Aquesta classe s'utilitza per pujar per FTPS un fitxer codificat en Base64.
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
public class TransferPutBase64ByFTPS extends BaseFTPTransfer {

	/**
	 * Transmissió mitjançant el servei FTPS del fitxer donat, desprès de
	 * descodificar-lo de Base64 a un fitxer temporal.<br>
	 * 
	 * Exemple:<br>
	 * int result =
	 * TransferPutBase64ByFTPS.transferPut("servidor","user","password","/DIRECTORI/
	 * arxiuRemot.txt","contingut Base64");<br>
	 * 
	 * @param server
	 *            Adreça del servidor a connectar.
	 * @param username
	 *            Nom d'usuari per accedir al servidor.
	 * @param password
	 *            Paraula de pas del compte d'usuari.
	 * @param fileRemote
	 *            Trajecte i nom del fitxer remot (ex:
	 *            /directoriRemot/nomFitxerRemot.txt).
	 * @param base64
	 *            Contingut del fitxer en base 64.
	 * @return 0 si tot va bé.
	 */
	public static final int transferPut(String server, String username, String password, String fileRemote, String base64) {
		// Starts at 1, so any exception in decoding or in the FTPS call gives 1. Only
		// FTPSTransfer's own return value can make the result 0.
		int resultat = 1;

		// init runs outside the try, so if it throws, the exception reaches the caller instead of
		// becoming result 1.
		init(TransferPutBase64ByFTPS.class);
		
		String filenameOut = null;
		try {
			// The Base64 text is first decoded into a temporary file because FTPSTransfer uploads
			// from a local file name. A null base64 throws here, and the method returns 1.
			filenameOut = Base64.decodeAndTmpWrite(base64.getBytes());

			resultat = FTPSTransfer.transferPut(server, username, password, fileRemote, filenameOut);
		} catch (Exception e) {
			// Errors are only logged. Callers learn of a failure only through the non-zero result.
			logger.error(e.getMessage(), e);
		} finally {
			if (filenameOut != null) new File(filenameOut).delete();
		}

		return resultat;
	}

	
	/**
	 * Transmissió mitjançant el servei FTPS del fitxer donat desprès de
	 * descodificar-lo de Base64 a un fitxer temporal.
	 * 
	 * @param server
	 *            Adreça del servidor a connectar.
	 * @param port
	 *            Port pel qual es connectará.
	 * @param protocol
	 *            Protocol per negociar amb el servidor.
	 * @param username
	 *            Nom d'usuari per accedir al servidor.
	 * @param password
	 *            Paraula de pas del compte d'usuari.
	 * @param fileRemote
	 *            Trajecte i nom del fitxer remot (ex:
	 *            /directoriRemot/nomFitxerRemot.txt).
	 * @param base64
	 *            Contingut del fitxer en base 64
	 * @param binaryTransfer
	 *            Indica si l'operació es fa de forma binária o ASCII.
	 * @param timeout
	 *            Temps que esperarà el servidor abans de caducar la transmissió.
	 * @return 0 el processament s'ha executat correctament.
	 */
	public static int transferPut(String server, int port, String protocol, String username, String password, String fileRemote, String base64, boolean binaryTransfer, int timeout) {
		// Same contract as the short overload: 1 on any exception, otherwise whatever FTPSTransfer
		// returns.
		int resultat = 1;

		init(TransferPutBase64ByFTPS.class);

		String filenameOut = null;
		try {
			// Decoding runs before any connection, so malformed input fails without contacting the
			// server.
			filenameOut = Base64.decodeAndTmpWrite(base64.getBytes());
			
			resultat = FTPSTransfer.transferPut(server, port, protocol, username, password, fileRemote, filenameOut, binaryTransfer, timeout);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		} finally {
			if (filenameOut != null) new File(filenameOut).delete();
		}

		return resultat;
	}
	
	
	/**
	 * Transmissió mitjançant el servei FTPS del fitxer donat.
	 * 
	 * @param server
	 *            Adreça del servidor a connectar.
	 * @param port
	 *            Port pel qual es connectará.
	 * @param protocol
	 *            Protocol per negociar amb el servidor.
	 * @param username
	 *            Nom d'usuari per accedir al servidor.
	 * @param password
	 *            Paraula de pas del compte d'usuari.
	 * @param fileRemote
	 *            Trajecte i el nom del fitxer remot (ex:
	 *            /directoriRemot/nomFitxerRemot.txt).
	 * @param base64
	 *            Contingut del fitxer en base 64
	 * @param binaryTransfer
	 *            Indica si l'operació es fa de forma binária o ASCII.
	 * @param isPassive
	 *            Indica si la transmissió ha de ser activa o passiva.
	 * @param useEPSV
	 *            Activa el mode passiu estès (EPSV).
	 * @param isImplicit
	 *            Especifica el mode de xifratge usat: implicit o explicit.
	 * @param timeout
	 *            Temps que esperarà el servidor abans de caducar la transmissió.
	 * @return 0 procés executat correctament.
	 */
	public static int transferPut(String server, int port, String protocol, String username, String password, String fileRemote, String base64, boolean binaryTransfer, boolean isPassive, boolean useEPSV, boolean isImplicit, int timeout) {
		int resultat = 1;

		init(TransferPutBase64ByFTPS.class);

		String filenameOut = null;
		try {
			filenameOut = Base64.decodeAndTmpWrite(base64.getBytes());

			// All mode flags pass through unchanged. This overload only adds the
			// Base64-to-temporary-file step.
			resultat = FTPSTransfer.transferPut(server, port, protocol, username, password, fileRemote, filenameOut, binaryTransfer, isPassive, useEPSV, isImplicit, timeout);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		} finally {
			if (filenameOut != null) new File(filenameOut).delete();
		}
		return resultat;
	}
}
