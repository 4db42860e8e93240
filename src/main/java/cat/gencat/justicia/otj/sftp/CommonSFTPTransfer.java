package cat.gencat.justicia.otj.sftp;

import cat.gencat.justicia.otj.base.BaseFTPTransfer;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * Connexió i lectura/escriptura de fitxers remots per SFTP, comuna a les classes SFTP.
 */
public class CommonSFTPTransfer extends BaseFTPTransfer {

	/**
	 * Obre una sessió SSH amb paraula de pas, o amb la clau privada del fitxer
	 * <code>filePrivateKey</code> quan no és null. La clau del servidor no es comprova.
	 */
	protected static Session connect(String server, int port, String username, String password, String filePrivateKey, int timeout) throws JSchException {
		JSch jsch = new JSch();
		if (filePrivateKey != null) {
			jsch.addIdentity(filePrivateKey);
		}
		Session session = jsch.getSession(username, server, port);
		if (password != null) {
			session.setPassword(password);
		}
		// No host key is handed in by the callers, so known_hosts is not checked.
		session.setConfig("StrictHostKeyChecking", "no");
		session.connect(timeout);
		return session;
	}

	/**
	 * Obre un canal SFTP connectat sobre la sessió.
	 */
	protected static ChannelSftp openChannelSFTP(Session session) throws JSchException {
		ChannelSftp sftp = (ChannelSftp) session.openChannel("sftp");
		sftp.connect();
		return sftp;
	}

	/**
	 * Escriu el contingut al fitxer remot pel port 22, substituint-lo si ja existeix.
	 */
	protected static void putContent(String server, String username, String password, String fileRemote, int timeout, byte[] content) throws Exception {
		Session session = null;
		ChannelSftp sftp = null;
		try {
			session = connect(server, 22, username, password, null, timeout);
			sftp = openChannelSFTP(session);
			sftp.put(new ByteArrayInputStream(content), fileRemote, ChannelSftp.OVERWRITE);
		} finally {
			disconnect(session, sftp);
		}
	}

	/**
	 * Retorna el contingut sencer del fitxer remot, llegit pel port 22.
	 */
	protected static byte[] getContent(String server, String username, String password, String fileRemote, int timeout) throws Exception {
		Session session = null;
		ChannelSftp sftp = null;
		try {
			session = connect(server, 22, username, password, null, timeout);
			sftp = openChannelSFTP(session);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			sftp.get(fileRemote, bos);
			return bos.toByteArray();
		} finally {
			disconnect(session, sftp);
		}
	}
}
