package cat.gencat.justicia.otj.ftp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.ftpserver.FtpServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FTPTransferTest {

	@TempDir
	static Path home;
	@TempDir
	static Path local;
	static FtpServer server;

	static final byte[] BINARY = { 0, 13, 10, (byte) 255, 'a', 13, 10 };

	@BeforeAll
	static void start() throws Exception {
		server = FtpTestServer.start(home, local);
	}

	@AfterAll
	static void stop() {
		server.stop();
	}

	@Test
	void putBinary() throws Exception {
		Path file = Files.write(local.resolve("put.bin"), BINARY);
		assertEquals(0, FTPTransfer.transferPutBinary("127.0.0.1", "usuari", "secret", "put1.bin", file.toString()));
		assertEquals(0, FTPTransfer.transferPutBinary("127.0.0.1", "usuari", "secret", "put2.bin", file.toString(), 10000));
		assertArrayEquals(BINARY, Files.readAllBytes(home.resolve("put1.bin")));
		assertArrayEquals(BINARY, Files.readAllBytes(home.resolve("put2.bin")));
	}

	@Test
	void getBinary() throws Exception {
		Files.write(home.resolve("get.bin"), BINARY);
		Path file = local.resolve("get.bin");
		assertEquals(0, FTPTransfer.transferGetBinary("127.0.0.1", "usuari", "secret", "get.bin", file.toString()));
		assertArrayEquals(BINARY, Files.readAllBytes(file));
	}

	@Test
	void putASCII() throws Exception {
		// ASCII mode turns CRLF line ends into the server's own; binary would keep them.
		Path file = Files.writeString(local.resolve("put.txt"), "a\r\nb\r\n");
		assertEquals(0, FTPTransfer.transferPutASCII("127.0.0.1", "usuari", "secret", "put.txt", file.toString()));
		assertEquals("a\nb\n", Files.readString(home.resolve("put.txt")));
	}

	@Test
	void getASCII() throws Exception {
		Files.writeString(home.resolve("get.txt"), "a\r\nb\r\n");
		Path file = local.resolve("get.txt");
		assertEquals(0, FTPTransfer.transferGetASCII("127.0.0.1", "usuari", "secret", "get.txt", file.toString()));
		assertEquals("a\nb\n", Files.readString(file));
	}

	@Test
	void deleteFile() throws Exception {
		Files.write(home.resolve("del.bin"), BINARY);
		assertEquals(0, FTPTransfer.deleteFile("127.0.0.1", "usuari", "secret", "del.bin"));
		assertFalse(Files.exists(home.resolve("del.bin")));
	}

	@Test
	void putBase64() throws Exception {
		String base64 = java.util.Base64.getEncoder().encodeToString(BINARY);
		int tmpFiles = new File(System.getProperty("java.io.tmpdir")).list((d, n) -> n.startsWith("tmp") && n.endsWith(".tmp")).length;
		assertEquals(0, TransferPutBase64ByFTP.transferPutBinary("127.0.0.1", "usuari", "secret", "b64.bin", base64));
		assertArrayEquals(BINARY, Files.readAllBytes(home.resolve("b64.bin")));
		assertEquals(0, TransferPutBase64ByFTP.transferPutASCII("127.0.0.1", "usuari", "secret", "b64.txt",
				java.util.Base64.getEncoder().encodeToString("a\r\nb\r\n".getBytes())));
		assertEquals("a\nb\n", Files.readString(home.resolve("b64.txt")));
		assertEquals(tmpFiles, new File(System.getProperty("java.io.tmpdir")).list((d, n) -> n.startsWith("tmp") && n.endsWith(".tmp")).length, "decoded temporary files are removed");
	}

	@Test
	void failuresReturnOne() throws Exception {
		Path file = Files.write(local.resolve("fail.bin"), BINARY);
		assertEquals(1, FTPTransfer.transferPutBinary("127.0.0.1", "usuari", "secret", "missing.bin", local.resolve("missing.bin").toString()));
		assertFalse(Files.exists(home.resolve("missing.bin")));
		assertEquals(1, FTPTransfer.transferPutBinary("127.0.0.1", "usuari", "wrong", "fail.bin", file.toString()));
		assertFalse(Files.exists(home.resolve("fail.bin")));
		assertEquals(1, FTPTransfer.transferGetBinary("127.0.0.1", "usuari", "secret", "missing.bin", local.resolve("got.bin").toString()));
	}
}
