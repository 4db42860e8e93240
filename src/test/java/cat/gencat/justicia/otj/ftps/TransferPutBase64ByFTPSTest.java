package cat.gencat.justicia.otj.ftps;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import cat.gencat.justicia.otj.ftp.FtpTestServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import org.apache.ftpserver.FtpServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TransferPutBase64ByFTPSTest {

	@TempDir
	static Path home;
	@TempDir
	static Path work;
	static FtpServer server;

	static final byte[] BINARY = { 0, 13, 10, (byte) 255, 'a', 13, 10 };
	static final String BASE64 = Base64.getEncoder().encodeToString(BINARY);

	@BeforeAll
	static void start() throws Exception {
		server = FtpTestServer.start(home, work);
	}

	@AfterAll
	static void stop() {
		server.stop();
	}

	@Test
	void transferPut() throws Exception {
		int tmpFiles = new File(System.getProperty("java.io.tmpdir")).list((d, n) -> n.startsWith("tmp") && n.endsWith(".tmp")).length;
		assertEquals(0, TransferPutBase64ByFTPS.transferPut("127.0.0.1", "usuari", "secret", "short.bin", BASE64));
		assertEquals(0, TransferPutBase64ByFTPS.transferPut("127.0.0.1", 21, "TLS", "usuari", "secret", "port.bin", BASE64, true, 10000));
		// Active mode over explicit TLS, then passive EPSV over implicit TLS.
		assertEquals(0, TransferPutBase64ByFTPS.transferPut("127.0.0.1", 21, "TLS", "usuari", "secret", "active.bin", BASE64, true, false, false, false, 10000));
		assertEquals(0, TransferPutBase64ByFTPS.transferPut("127.0.0.1", FtpTestServer.IMPLICIT_PORT, "TLS", "usuari", "secret", "implicit.bin", BASE64, true, true, true, true, 10000));
		for (String name : new String[] { "short.bin", "port.bin", "active.bin", "implicit.bin" }) {
			assertArrayEquals(BINARY, Files.readAllBytes(home.resolve(name)), name);
		}
		assertEquals(tmpFiles, new File(System.getProperty("java.io.tmpdir")).list((d, n) -> n.startsWith("tmp") && n.endsWith(".tmp")).length, "decoded temporary files are removed");
	}

	@Test
	void wrongPasswordReturnsOne() {
		assertEquals(1, TransferPutBase64ByFTPS.transferPut("127.0.0.1", "usuari", "wrong", "refused.bin", BASE64));
		assertFalse(Files.exists(home.resolve("refused.bin")));
	}
}
