package cat.gencat.justicia.otj.sftp;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

/**
 * 
 * Classe auxiliar per a la transferencia de fitxers per SFTP.
 *
 */
public class SFTPTransfer extends CommonSFTPTransfer {

	/**
	 * Puja el fitxer local pel port 22 amb paraula de pas.
	 * @return 0 si s'ha desat, 1 en cas contrari
	 */
	public static int transferPutWithPassword(String server, String username, String password, String fileRemote, String fileLocal, int timeout) {
		return transferPutWithPassword(server, 22, username, password, fileRemote, fileLocal, timeout);
	}

	/**
	 * Puja el fitxer local pel port indicat amb paraula de pas.
	 * @return 0 si s'ha desat, 1 en cas contrari
	 */
	public static int transferPutWithPassword(String server, int port, String username, String password, String fileRemote, String fileLocal, int timeout) {
		return transferPut(server, port, username, password, null, fileRemote, fileLocal, timeout);
	}

	/**
	 * Puja el fitxer local pel port 22 amb la clau privada del fitxer <code>filePrivateKey</code>.
	 * @return 0 si s'ha desat, 1 en cas contrari
	 */
	public static int transferPutWithPrivateKey(String server, String username, String filePrivateKey, String fileRemote, String fileLocal, int timeout) {
		return transferPutWithPrivateKey(server, 22, username, filePrivateKey, fileRemote, fileLocal, timeout);
	}

	/**
	 * Puja el fitxer local pel port indicat amb la clau privada del fitxer <code>filePrivateKey</code>.
	 * @return 0 si s'ha desat, 1 en cas contrari
	 */
	public static int transferPutWithPrivateKey(String server, int port, String username, String filePrivateKey, String fileRemote, String fileLocal, int timeout) {
		return transferPut(server, port, username, null, filePrivateKey, fileRemote, fileLocal, timeout);
	}

	private static int transferPut(String server, int port, String username, String password, String filePrivateKey, String fileRemote, String fileLocal, int timeout) {
		int resultat = 1;
		init(SFTPTransfer.class);
		Session session = null;
		ChannelSftp sftp = null;
		try {
			session = connect(server, port, username, password, filePrivateKey, timeout);
			sftp = openChannelSFTP(session);
			sftp.put(fileLocal, fileRemote);
			resultat = 0;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		} finally {
			disconnect(session, sftp);
		}
		return resultat;
	}

	/**
	 * Comprova si el fitxer remot existeix.
	 * @return 0 si existeix, 2 si no existeix, 1 en cas d'error
	 */
	public static int existFileWithPassword(String server, String username, String password, String fileRemote) {
		int resultat = 1;
		init(SFTPTransfer.class);
		Session session = null;
		ChannelSftp sftp = null;
		try {
			session = connect(server, 22, username, password, null, DEFAULT_TIMEOUT);
			sftp = openChannelSFTP(session);
			sftp.stat(fileRemote);
			resultat = 0;
		} catch (SftpException e) {
			if (e.id == ChannelSftp.SSH_FX_NO_SUCH_FILE) {
				resultat = 2;
			} else {
				logger.error(e.getMessage(), e);
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		} finally {
			disconnect(session, sftp);
		}
		return resultat;
	}

	/**
	 * Esborra el fitxer remot.
	 * @return 0 si s'ha esborrat, 1 en cas contrari
	 */
	public static int deleteFileWithPassword(String server, String username, String password, String fileRemote) {
		int resultat = 1;
		init(SFTPTransfer.class);
		Session session = null;
		ChannelSftp sftp = null;
		try {
			session = connect(server, 22, username, password, null, DEFAULT_TIMEOUT);
			sftp = openChannelSFTP(session);
			sftp.rm(fileRemote);
			resultat = 0;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		} finally {
			disconnect(session, sftp);
		}
		return resultat;
	}

	/**
	 * Copia el fitxer remot d'origen al servidor destí i després l'esborra de l'origen,
	 * llevat que <code>keepSource</code> demani conservar-lo.
	 * @return 0 si s'ha fet, 1 en cas contrari
	 */
	public static int transferMoveWithPassword(String serverSource, String usernameSource, String passwordSource, String fileRemoteSource, String serverTarget, String usernameTarget,
			String passwordTarget, String fileRemoteTarget, int timeout, boolean keepSource) {
		int resultat = 1;
		init(SFTPTransfer.class);
		try {
			byte[] content = getContent(serverSource, usernameSource, passwordSource, fileRemoteSource, timeout);
			putContent(serverTarget, usernameTarget, passwordTarget, fileRemoteTarget, timeout, content);
			// The source is deleted only after the target was written.
			if (keepSource || deleteFileWithPassword(serverSource, usernameSource, passwordSource, fileRemoteSource) == 0) {
				resultat = 0;
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return resultat;
	}
}
