package cat.gencat.justicia.otj.ftps;

import cat.gencat.justicia.otj.base.BaseFTPTransfer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;

/**
 * 
 * Classe auxiliar per a la transferencia de fitxers per FTPS.
 *
 */
public final class FTPSTransfer extends BaseFTPTransfer {

	/**
	 * Puja un fitxer sencer en modus binari pel port 21 amb TLS explícit i mode passiu.
	 * 
	 * @param server
	 * @param username
	 * @param password
	 * @param fileRemote, nom del fitxer destí
	 * @param fileLocal, nom del fitxer origen
	 * @return 0 si el servidor confirma la pujada, 1 en cas contrari
	 */
	public final static int transferPut(String server, String username, String password,
			String fileRemote, String fileLocal) {

		return transferPut(server, 21, "TLS", username, password, fileRemote, fileLocal, true, DEFAULT_TIMEOUT);
	}

	/**
	 * Puja un fitxer sencer amb TLS explícit i mode passiu.
	 * 
	 * @param server
	 * @param port
	 * @param protocol, protocol de xifratge (ex: TLS)
	 * @param username
	 * @param password
	 * @param fileRemote, nom del fitxer destí
	 * @param fileLocal, nom del fitxer origen
	 * @param binaryTransfer, binari o ascii
	 * @param timeout
	 * @return 0 si el servidor confirma la pujada, 1 en cas contrari
	 */
	public final static int transferPut(String server, int port, String protocol, String username, String password,
			String fileRemote, String fileLocal, boolean binaryTransfer, int timeout) {

		return transferPut(server, port, protocol, username, password, fileRemote, fileLocal, binaryTransfer, true, false, false, timeout);
	}

	/**
	 * Puja un fitxer sencer per FTPS.
	 * 
	 * @param server
	 * @param port
	 * @param protocol, protocol de xifratge (ex: TLS)
	 * @param username
	 * @param password
	 * @param fileRemote, nom del fitxer destí
	 * @param fileLocal, nom del fitxer origen
	 * @param binaryTransfer, binari o ascii
	 * @param isPassive, mode passiu o actiu
	 * @param useEPSV, mode passiu estès
	 * @param isImplicit, TLS implícit o explícit
	 * @param timeout
	 * @return 0 si el servidor confirma la pujada, 1 en cas contrari
	 */
	public final static int transferPut(String server, int port, String protocol, String username, String password,
			String fileRemote, String fileLocal, boolean binaryTransfer, boolean isPassive, boolean useEPSV,
			boolean isImplicit, int timeout) {

		int resultat = 1;	 // failed

		init(FTPSTransfer.class);

		FTPSClient ftps = new FTPSClient(protocol, isImplicit);

		try {
			ftps.setDefaultTimeout(timeout);
			ftps.setConnectTimeout(timeout);
			ftps.connect(server, port);

			if (FTPReply.isPositiveCompletion(ftps.getReplyCode()) && ftps.login(username, password)) {
				// Protects the data connection as well as the control connection.
				ftps.execPBSZ(0);
				ftps.execPROT("P");
				ftps.setFileType(binaryTransfer ? FTP.BINARY_FILE_TYPE : FTP.ASCII_FILE_TYPE);
				if (isPassive) {
					ftps.enterLocalPassiveMode();
				} else {
					ftps.enterLocalActiveMode();
				}
				ftps.setUseEPSVwithIPv4(useEPSV);

				File file = new File(fileLocal);
				// A missing local file skips the upload and leaves the result at 1.
				if (file.exists()) {
					InputStream input = new FileInputStream(file);
					try {
						if (ftps.storeFile(fileRemote, input)) {
							resultat = 0; // ok
						}
					} finally {
						input.close();
					}
				}
				ftps.logout();
			}
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
		} finally {
			if (ftps.isConnected()) {
				try {
					ftps.disconnect();
				} catch (IOException f) {
					// do nothing
				}
			}
		}
		return resultat;
	}
}
