package cat.gencat.justicia.otj.sftp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.apache.xmlbeans.XmlObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * MINA SSHD with SFTP on 127.0.0.1:22, serving the folder "root": user "usuari" logs in with a
 * password, user "clau" with the key that the test makes.
 */
class SFTPTransferTest {

	@TempDir
	static Path root;
	@TempDir
	static Path local;
	static SshServer sshd;
	static String privateKey;

	static final byte[] CONTENT = "contingut del fitxer\n".getBytes();
	static final String BASE64 = Base64.getEncoder().encodeToString(CONTENT);

	@BeforeAll
	static void start() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair keyPair = generator.generateKeyPair();
		privateKey = Files.writeString(local.resolve("id_rsa"), "-----BEGIN PRIVATE KEY-----\n"
				+ Base64.getMimeEncoder().encodeToString(keyPair.getPrivate().getEncoded())
				+ "\n-----END PRIVATE KEY-----\n").toString();

		sshd = SshServer.setUpDefaultServer();
		sshd.setHost("127.0.0.1");
		sshd.setPort(22);
		sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(local.resolve("host.ser")));
		sshd.setPasswordAuthenticator((user, password, session) -> "usuari".equals(user) && "secret".equals(password));
		sshd.setPublickeyAuthenticator((user, key, session) -> "clau".equals(user) && KeyUtils.compareKeys(key, keyPair.getPublic()));
		sshd.setSubsystemFactories(List.of(new SftpSubsystemFactory()));
		sshd.setFileSystemFactory(new VirtualFileSystemFactory(root));
		sshd.start();
	}

	@AfterAll
	static void stop() throws Exception {
		sshd.stop();
	}

	@Test
	void transferPutWithPassword() throws Exception {
		int tmpFiles = new File(System.getProperty("java.io.tmpdir")).list((d, n) -> n.startsWith("tmp") && n.endsWith(".tmp")).length;
		assertEquals(0, TransferPutBase64BySFTP.transferPutWithPassword("127.0.0.1", "usuari", "secret", "/pw.txt", BASE64));
		assertEquals(0, TransferPutBase64BySFTP.transferPutWithPassword("127.0.0.1", 22, "usuari", "secret", "/pw22.txt", BASE64));
		assertArrayEquals(CONTENT, Files.readAllBytes(root.resolve("pw.txt")));
		assertArrayEquals(CONTENT, Files.readAllBytes(root.resolve("pw22.txt")));
		assertEquals(1, TransferPutBase64BySFTP.transferPutWithPassword("127.0.0.1", "usuari", "wrong", "/refused.txt", BASE64));
		assertFalse(Files.exists(root.resolve("refused.txt")));
		assertEquals(tmpFiles, new File(System.getProperty("java.io.tmpdir")).list((d, n) -> n.startsWith("tmp") && n.endsWith(".tmp")).length, "decoded temporary files are removed");
	}

	@Test
	void transferPutWithPrivateKey() throws Exception {
		int tmpFiles = new File(System.getProperty("java.io.tmpdir")).list((d, n) -> n.startsWith("tmp") && n.endsWith(".tmp")).length;
		assertEquals(0, TransferPutBase64BySFTP.transferPutWithPrivateKey("127.0.0.1", "clau", privateKey, "/key.txt", BASE64));
		assertEquals(0, TransferPutBase64BySFTP.transferPutWithPrivateKey("127.0.0.1", 22, "clau", privateKey, "/key22.txt", BASE64));
		assertArrayEquals(CONTENT, Files.readAllBytes(root.resolve("key.txt")));
		assertArrayEquals(CONTENT, Files.readAllBytes(root.resolve("key22.txt")));
		assertEquals(tmpFiles, new File(System.getProperty("java.io.tmpdir")).list((d, n) -> n.startsWith("tmp") && n.endsWith(".tmp")).length, "decoded temporary files are removed");
	}

	@Test
	void resoldreUbicacioSPICACOM() throws Exception {
		Files.createDirectories(root.resolve("origen"));
		Files.createDirectories(root.resolve("desti"));
		Files.write(root.resolve("origen/doc.pdf"), CONTENT);
		assertEquals(0, OsbToWlsSFTPTransfer.resoldreUbicacioSPICACOM("127.0.0.1", "usuari", "secret", "/origen/doc.pdf",
				"127.0.0.1", "usuari", "secret", "/desti/doc.pdf", 10000));
		assertArrayEquals(CONTENT, Files.readAllBytes(root.resolve("desti/doc.pdf")));
		assertFalse(Files.exists(root.resolve("origen/doc.pdf")));

		// The target already holds the file: nothing moves.
		Files.write(root.resolve("origen/doc.pdf"), "nou".getBytes());
		assertEquals(0, OsbToWlsSFTPTransfer.resoldreUbicacioSPICACOM("127.0.0.1", "usuari", "secret", "/origen/doc.pdf",
				"127.0.0.1", "usuari", "secret", "/desti/doc.pdf", 10000));
		assertTrue(Files.exists(root.resolve("origen/doc.pdf")));
		assertArrayEquals(CONTENT, Files.readAllBytes(root.resolve("desti/doc.pdf")));

		// The target can't be checked.
		assertEquals(-1, OsbToWlsSFTPTransfer.resoldreUbicacioSPICACOM("127.0.0.1", "usuari", "secret", "/origen/doc.pdf",
				"127.0.0.1", "usuari", "wrong", "/desti/doc.pdf", 10000));
	}

	@Test
	void decodeAndWrite() throws Exception {
		assertEquals(0, OsbToWlsSFTPTransfer.decodeAndWrite("127.0.0.1", "usuari", "secret", "/decoded.txt", BASE64, 10000));
		assertArrayEquals(CONTENT, Files.readAllBytes(root.resolve("decoded.txt")));
	}

	@Test
	void exportarDocumentsAnnexos() throws Exception {
		String hash = OsbToWlsSFTPTransfer.exportarDocumentsAnnexos("127.0.0.1", "usuari", "secret", "/docs/exp/annex.pdf", BASE64, 10000);
		assertArrayEquals(CONTENT, Files.readAllBytes(root.resolve("docs/exp/annex.pdf")));
		assertEquals(Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(CONTENT)), hash);
		// A failed upload gives no hash, as the caller would take it for an exported document.
		assertEquals("", OsbToWlsSFTPTransfer.exportarDocumentsAnnexos("127.0.0.1", "usuari", "wrong", "/docs/exp/refused.pdf", BASE64, 10000));
	}

	@Test
	void desarFitxerXMLObject() throws Exception {
		XmlObject xml = XmlObject.Factory.parse("<doc><id>7</id></doc>");
		assertEquals(0, OsbToWlsSFTPTransfer.desarFitxerXMLObject("127.0.0.1", "usuari", "secret", "/doc.xml", xml, 10000));
		assertEquals(xml.xmlText(), XmlObject.Factory.parse(root.resolve("doc.xml").toFile()).xmlText());
	}

	@Test
	void compress() throws Exception {
		Files.createDirectories(root.resolve("entrada"));
		Files.createDirectories(root.resolve("sortida"));
		Files.write(root.resolve("entrada/dades.xml"), CONTENT);
		assertEquals(0, OsbToWlsSFTPTransfer.compress("127.0.0.1", "usuari", "secret", "/entrada", "/sortida", "dades.xml", 10000));
		assertArrayEquals(CONTENT, gunzip(Files.readAllBytes(root.resolve("sortida/dades.xml.gz"))));
		assertFalse(Files.exists(root.resolve("entrada/dades.xml")));
	}

	@Test
	void compressRemoteToLocal() throws Exception {
		Files.write(root.resolve("remot.xml"), CONTENT);
		assertEquals(0, OsbToWlsSFTPTransfer.compressRemoteToLocal("127.0.0.1", "usuari", "secret", "", local.toString(), "remot.xml", 10000));
		assertArrayEquals(CONTENT, gunzip(Files.readAllBytes(local.resolve("remot.xml.gz"))));
		assertFalse(Files.exists(root.resolve("remot.xml")));
	}

	@Test
	void getFitxerBytes() throws Exception {
		Files.write(root.resolve("llegir.txt"), CONTENT);
		assertArrayEquals(CONTENT, OsbToWlsSFTPTransfer.getFitxerBytes("127.0.0.1", "usuari", "secret", "", "llegir.txt", 10000));
		assertNull(OsbToWlsSFTPTransfer.getFitxerBytes("127.0.0.1", "usuari", "secret", "", "no-hi-es.txt", 10000));
	}

	@Test
	void escriureFitxer() throws Exception {
		assertEquals(0, OsbToWlsSFTPTransfer.escriureFitxer("127.0.0.1", "usuari", "secret", CONTENT, "", "escrit.txt", 10000));
		assertArrayEquals(CONTENT, Files.readAllBytes(root.resolve("escrit.txt")));
	}

	private static byte[] gunzip(byte[] gzip) throws Exception {
		return new GZIPInputStream(new ByteArrayInputStream(gzip)).readAllBytes();
	}
}
