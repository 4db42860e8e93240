/*
 * Moves file content between SFTP servers and the local disk. It can decode Base64 or serialize
 * XML before an upload, hash an upload, gzip a remote file, or move a remote file when the target
 * needs it. Every method calls init before using logger and catches its own exceptions. Most
 * methods return 0 on success and 1 on failure, while others return "" or null. Transfers go
 * through the inherited helpers putContent, getContent, connect, openChannelSFTP and disconnect,
 * or through static SFTPTransfer methods.
 */
package cat.gencat.justicia.otj.sftp;

import cat.gencat.justicia.otj.filesystem.Base64;
import cat.gencat.justicia.otj.filesystem.GZIPUtils;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.Session;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;

import org.apache.xmlbeans.XmlObject;

/**
 * Classe que encapsula les funcions necessaries per fer transmissions de fitxers des del Oracle Service Bus al Weblogic.
 * 
 *
 */
public class OsbToWlsSFTPTransfer extends CommonSFTPTransfer {

	/**
	 * Decides whether the target file has to be filled from the source, based on the code from a
	 * target existence check, and returns 0, the move result or -1.
	 */
	public static final int resoldreUbicacioSPICACOM(String serverSource, String usernameSource, String passwordSource, String fileRemoteSource, String serverTarget, String usernameTarget,
			String passwordTarget, String fileRemoteTarget, int timeout) {
		
		init(OsbToWlsSFTPTransfer.class);
		logger.info("resoldreUbicacioSPICACOM(): serverSource=" + serverSource + ", fileRemoteSource=" + fileRemoteSource + ", serverTarget=" + serverTarget + ", fileRemoteTarget=" + fileRemoteTarget);
		
		// Only two codes are handled. Code 0 means nothing is moved and 0 is returned, code 2
		// triggers the move, and any other code gives -1.
		int existeix = SFTPTransfer.existFileWithPassword(serverTarget, usernameTarget, passwordTarget, fileRemoteTarget);
		if (existeix==0) {
			return 0;
		} else if (existeix==2) {
			// The move's own result code is returned unchanged, and the trailing false is passed
			// as given.
			return SFTPTransfer.transferMoveWithPassword(serverSource, usernameSource, passwordSource, fileRemoteSource, serverTarget, usernameTarget, passwordTarget, fileRemoteTarget, timeout, false);
		} else {
			return -1;
		}
	}
	
	/**
	 * Decodes the Base64 text in memory and uploads the bytes directly, so no temporary file is
	 * written here. It returns 0 only if putContent completes without throwing.
	 */
	public static final int decodeAndWrite(String server, String username, String password, String fileRemote, String base64, int timeout) {

		init(OsbToWlsSFTPTransfer.class);
		logger.info("decodeAndWrite(): server=" + server + ", fileRemote=" + fileRemote);
		
		int resultat = 1;

		try {
			byte[] content = Base64.decodeData(base64);
			
			putContent(server, username, password, fileRemote, timeout, content);
			
			resultat = 0;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}

		return resultat;
	}
	
	/**
	 * Returns the Base64 text of the SHA-1 digest (20 bytes before encoding) of the decoded
	 * content, or "" if the document could not be written.
	 */
	public static final String exportarDocumentsAnnexos(String server, String username, String password, String fileRemote, String base64, int timeout) {

		init(TransferPutBase64BySFTP.class);
		logger.info("exportarDocumentsAnnexos(): server=" + server + ", fileRemote=" + fileRemote);
		
		String hashString = "";
		
		try {

			byte[] content = Base64.decodeData(base64);
			
			// The digest is taken over the decoded bytes, not over the Base64 text. Its 20 bytes
			// are Base64-encoded before being turned into a String.
			MessageDigest sha1 = MessageDigest.getInstance("SHA1");
			byte[] hash = Base64.encodeData(sha1.digest(content));
			hashString = new String(hash);
			
			// The parent directory is everything before the last '/'. For example, "/a/b/doc.pdf"
			// gives "/a/b". A path with no '/' makes substring throw, and the method then returns
			// "".
			forceDirectory(server, username, password, fileRemote.substring(0, fileRemote.lastIndexOf("/")), timeout);
			
			putContent(server, username, password, fileRemote, timeout, content);
			
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			// The digest may already be set when a later step fails, so the value is cleared to
			// keep "" as the only failure value.
			hashString = "";
		}

		return hashString;
	}

	/**
	 * Creates each missing component of the path, one level at a time, over its own session on
	 * port 22.
	 */
	private static void forceDirectory(String server, String username, String password, String directory, int timeout) throws Exception {

		init(TransferPutBase64BySFTP.class);
		
		// For "/a/b" the split yields "", "a" and "b", so the paths probed are "/", "//a" and
		// "//a/b". For "a/b" they are "/a" and "/a/b".
		String[] subdirectories = directory.split("/");
		StringBuilder current = new StringBuilder();
		
		Session session = null;
		ChannelSftp sftp = null;
		
		try {
			session = connect(server, 22, username, password, null, timeout);
			sftp = openChannelSFTP(session);
			
			for (String sub : subdirectories) {
				current.append("/");
				current.append(sub);
				
				// Crea el subdirectori si encara no existeix
				try {
					// Any exception from lstat is treated as "missing" and leads to mkdir. If
					// mkdir fails, that exception propagates to the caller.
					sftp.lstat(current+"");
				} catch (Exception e) {
					logger.error(e.getMessage(), e);
					sftp.mkdir(current+"");
				}
			}
		
		} finally {
			// The session and channel are released even when mkdir throws.
			disconnect(session, sftp);
		}
		
	}
	
	/**
	 * Serializes the whole XmlObject into memory, then uploads it in a single putContent call.
	 */
	public static final int desarFitxerXMLObject(String server, String username, String password, String fileRemote, XmlObject object, int timeout) {

		init(TransferPutBase64BySFTP.class);
		logger.info("desarFitxerXMLObject(): server=" + server + ", fileRemote=" + fileRemote);
		
		int resultat = 1;
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		
		try {
			object.save(bos);
			putContent(server, username, password, fileRemote, timeout, bos.toByteArray());

			resultat = 0;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
				}
			}
		}

		return resultat;
	}
	
	/**
	 * Reads the remote file fully into memory, gzips it, and writes it to the target directory
	 * with ".gz" appended. For example, "/in" and "x.txt" become "/out/x.txt.gz". The source is
	 * deleted only after the upload returns without an exception.
	 */
	public static final int compress(String server, String username, String password, String directoriRemoteOrigen, String directoriRemoteDesti, String nomFitxer, int timeout) {
		init(TransferPutBase64BySFTP.class);
		logger.info("compress(): server=" + server + ", directoriRemoteOrigen=" + directoriRemoteOrigen + ", directoriRemoteDesti=" + directoriRemoteDesti + ", nomFitxer=" + nomFitxer ); 
		int resultat = 1;

		try {

			// The read passes 0 as its timeout, and only the upload uses the caller's timeout.
			byte[] contingutOriginal = getContent(server, username, password, directoriRemoteOrigen + "/" + nomFitxer, 0);
			byte[] contingutComprimit = GZIPUtils.compress(contingutOriginal);
			
			putContent(server, username, password, directoriRemoteDesti + "/" + nomFitxer + ".gz", timeout, contingutComprimit);
			
			SFTPTransfer.deleteFileWithPassword(server, username, password, directoriRemoteOrigen + "/" + nomFitxer);
			resultat = 0;

			
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}

		return resultat;
	}
	
	/**
	 * Works like compress, but the gzipped bytes go to a local file and the remote original is
	 * deleted afterwards.
	 */
	public static final int compressRemoteToLocal(String server, String username, String password, String directoriRemoteOrigen, String directoriLocalDesti, String nomFitxer, int timeout) {
		init(TransferPutBase64BySFTP.class);
		logger.info("compressRemoteToLocal(): server=" + server + ", directoriRemoteOrigen=" + directoriRemoteOrigen + ", directoriLocalDesti=" + directoriLocalDesti + ", nomFitxer=" + nomFitxer ); 
		int resultat = 1;

		FileOutputStream fos = null;
		
		try {

			byte[] contingutOriginal = getContent(server, username, password, directoriRemoteOrigen + "/" + nomFitxer, 0);
			byte[] contingutComprimit = GZIPUtils.compress(contingutOriginal);
			
			File f = new File(directoriLocalDesti + "/" + nomFitxer + ".gz");
			
			if (f.exists()) {
				f.delete();
			} 
			
			fos = new FileOutputStream(f);
			fos.write(contingutComprimit);
			fos.flush();
			
			// The remote delete runs only after the local write and flush have succeeded.
			SFTPTransfer.deleteFileWithPassword(server, username, password, directoriRemoteOrigen + "/" + nomFitxer);
			resultat = 0;

			
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage(), e);
		} finally {
			// The stream is closed in every case, and a failure to close is only logged.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					logger.error(e.getMessage(), e);
				}
			}
		}
		
		return resultat;
	}
	
	/**
	 * Returns null on any failure, so callers must check for null before using the bytes.
	 */
	public static byte[] getFitxerBytes (String server, String username, String password, String directoriRemote, String fitxerRemote, int timeout) {
		init(TransferPutBase64BySFTP.class);
		logger.info("getFitxerBytes(): server=" + server + ", directoriRemote=" + directoriRemote + ", fitxerRemote=" + fitxerRemote ); 
		
		try {
			return getContent(server, username, password, directoriRemote + "/" + fitxerRemote, timeout);
			
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		
		return null;
	}
	
	/**
	 * The remote path is directoriRemote + "/" + fitxerRemote. It returns 0 once putContent
	 * completes without throwing.
	 */
	public static int escriureFitxer(String server, String username, String password, byte[] contingut, String directoriRemote, String fitxerRemote, int timeout) {
		init(TransferPutBase64BySFTP.class);
		logger.info("escriureFitxer(): server=" + server + ", directoriRemote=" + directoriRemote + ", fitxerRemote=" + fitxerRemote ); 
		int resultat = 1;

		try {
			
			putContent(server, username, password, directoriRemote + "/" + fitxerRemote, timeout, contingut);
			
			resultat = 0;
			
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}

		return resultat;
	}
}
