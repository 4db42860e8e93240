package cat.gencat.justicia.otj.filesystem;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ZIPUtilsTest {

	@TempDir
	Path dir;

	static final byte[] A = "primer".getBytes();
	static final byte[] B = "segon".getBytes();

	@Test
	void compress() throws Exception {
		Files.write(dir.resolve("a.txt"), A);
		Files.write(dir.resolve("b.txt"), B);
		String path = dir + "/";
		assertEquals(0, ZIPUtils.compress(new String[] { path, path }, new String[] { "a.txt", "b.txt" }, path, "z.zip"));
		try (ZipFile zip = new ZipFile(dir.resolve("z.zip").toFile())) {
			assertArrayEquals(A, zip.getInputStream(zip.getEntry("a.txt")).readAllBytes());
			assertArrayEquals(B, zip.getInputStream(zip.getEntry("b.txt")).readAllBytes());
		}
		assertEquals(2, ZIPUtils.compress(new String[] { path }, new String[] { "no-hi-es.txt" }, path, "missing.zip"));
		assertFalse(Files.exists(dir.resolve("missing.zip")));
	}

	@Test
	void listContents() throws Exception {
		zip("a.txt", "b.txt");
		assertEquals(List.of("a.txt", "b.txt"), ZIPUtils.listContents(dir + "/", "z.zip"));
	}

	@Test
	void decompress() throws Exception {
		zip("a.txt", "b.txt");
		Path out = Files.createDirectory(dir.resolve("out"));
		assertEquals(0, ZIPUtils.decompress(dir + "/", "z.zip", out + "/"));
		assertArrayEquals(A, Files.readAllBytes(out.resolve("a.txt")));
		assertArrayEquals(B, Files.readAllBytes(out.resolve("b.txt")));
		assertEquals(2, ZIPUtils.decompress(dir + "/", "no-hi-es.zip", out + "/"));

		// A sibling folder whose name begins with the output folder's name is still outside it.
		Path sibling = Files.createDirectory(dir.resolve("out2"));
		zip("../out2/a.txt", "b.txt");
		assertEquals(1, ZIPUtils.decompress(dir + "/", "z.zip", out + "/"));
		assertFalse(Files.exists(sibling.resolve("a.txt")));
	}

	/** Writes z.zip with java.util.zip, so the reading jobs don't rest on compress. */
	private void zip(String nameA, String nameB) throws Exception {
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(dir.resolve("z.zip").toFile()))) {
			zip.putNextEntry(new ZipEntry(nameA));
			zip.write(A);
			zip.putNextEntry(new ZipEntry(nameB));
			zip.write(B);
		}
	}
}
