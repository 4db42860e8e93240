package cat.gencat.justicia.otj.filesystem;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.xmlbeans.XmlObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UtilsFileTest {

	@TempDir
	Path dir;
	String in;
	String out;

	static final byte[] CONTENT = "línia 1\nlínia 2\n".getBytes();

	@BeforeEach
	void folders() throws Exception {
		// The helpers join folder and name directly, so folders end with a separator.
		in = Files.createDirectory(dir.resolve("in")) + "/";
		out = Files.createDirectory(dir.resolve("out")) + "/";
	}

	@Test
	void escriureFitxer() throws Exception {
		assertEquals(0, UtilsFile.escriureFitxer(CONTENT, "a.txt", in));
		assertArrayEquals(CONTENT, Files.readAllBytes(Path.of(in, "a.txt")));
	}

	@Test
	void read() throws Exception {
		Files.write(Path.of(in, "a.txt"), CONTENT);
		assertArrayEquals(CONTENT, UtilsFile.getFitxerBytes("a.txt", in));
		assertEquals(new String(CONTENT), UtilsFile.getStringFromFile("a.txt", in));
		assertEquals(new String(CONTENT), UtilsFile.getStringFromBytes(CONTENT));
		assertNull(UtilsFile.getFitxerBytes("no-hi-es.txt", in));
	}

	@Test
	void copy() throws Exception {
		Files.write(Path.of(in, "a.txt"), CONTENT);
		assertEquals(0, UtilsFile.copiarFitxer("a.txt", in, out));
		assertArrayEquals(CONTENT, Files.readAllBytes(Path.of(out, "a.txt")));
		assertEquals(0, UtilsFile.copiarFitxerPathNom(in + "a.txt", out + "b.txt"));
		assertArrayEquals(CONTENT, Files.readAllBytes(Path.of(out, "b.txt")));
		assertEquals(2, UtilsFile.copiarFitxer("no-hi-es.txt", in, out));
		assertEquals(2, UtilsFile.copiarFitxerPathNom(in + "no-hi-es.txt", out + "c.txt"));
	}

	@Test
	void moureFitxer() throws Exception {
		Files.write(Path.of(in, "a.txt"), CONTENT);
		assertEquals(0, UtilsFile.moureFitxer("a.txt", in, out));
		assertArrayEquals(CONTENT, Files.readAllBytes(Path.of(out, "a.txt")));
		assertFalse(Files.exists(Path.of(in, "a.txt")));
		assertEquals(2, UtilsFile.moureFitxer("a.txt", in, out));
	}

	@Test
	void eliminarFitxer() throws Exception {
		Files.write(Path.of(in, "a.txt"), CONTENT);
		assertEquals(0, UtilsFile.eliminarFitxer("a.txt", in));
		assertFalse(Files.exists(Path.of(in, "a.txt")));
		assertEquals(2, UtilsFile.eliminarFitxer("a.txt", in));
	}

	@Test
	void desaFitxerXmlObject() throws Exception {
		XmlObject xml = XmlObject.Factory.parse("<doc><id>7</id></doc>");
		assertEquals(0, UtilsFile.desaFitxerXmlObject("doc.xml", out, xml));
		assertEquals(xml.xmlText(), XmlObject.Factory.parse(Path.of(out, "doc.xml").toFile()).xmlText());
	}
}
