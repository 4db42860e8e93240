package cat.gencat.justicia.otj.filesystem;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Base64Test {

	@TempDir
	Path dir;

	static final byte[] CONTENT = { 0, 1, 2, (byte) 250, 'x' };
	static final String BASE64 = java.util.Base64.getEncoder().encodeToString(CONTENT);

	@Test
	void decode() throws Exception {
		assertArrayEquals(CONTENT, Base64.decodeData(BASE64));
		Path file = dir.resolve("decoded.bin");
		assertEquals(0, Base64.decodeAndWrite(BASE64, file.toString()));
		assertArrayEquals(CONTENT, Files.readAllBytes(file));
		assertArrayEquals(CONTENT, Files.readAllBytes(Path.of(Base64.decodeAndTmpWrite(BASE64))));
	}

	@Test
	void encode() throws Exception {
		assertEquals(BASE64, new String(Base64.encodeData(CONTENT)));
		assertEquals(BASE64, Base64.encodeDataToString(CONTENT));
		String file = Files.write(dir.resolve("plain.bin"), CONTENT).toString();
		assertEquals(BASE64, new String(Base64.encodeFileName(file)));
		assertEquals(BASE64, Base64.loadFileNameAndEncode(file));
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		Base64.encodeAndWrite(file, os);
		assertEquals(BASE64, os.toString());
	}

	@Test
	void exportarDocumentsAnnexos() throws Exception {
		Path file = dir.resolve("nova/carpeta/annex.pdf");
		String hash = Base64.exportarDocumentsAnnexos(BASE64, file.toString());
		assertArrayEquals(CONTENT, Files.readAllBytes(file));
		assertEquals(java.util.Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(CONTENT)), hash);
	}
}
