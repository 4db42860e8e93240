package cat.gencat.justicia.otj.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cat.gencat.justicia.otj.filesystem.Base64;
import cat.gencat.justicia.otj.filesystem.UtilsFile;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.log4j.Level;
import org.apache.xmlbeans.XmlObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BaseFTPTransferTest {

	@TempDir
	Path dir;

	@Test
	void setLogFileAndDebugLevel() throws Exception {
		BaseFTPTransfer.setLogFile(UtilsFile.class, dir.toString(), "utils.log");
		assertEquals(2, UtilsFile.copiarFitxer("primer.txt", dir + "/", dir + "/"));
		assertTrue(Files.readString(dir.resolve("utils.log")).contains("primer.txt no existeix"));

		BaseFTPTransfer.setDebugLevel(UtilsFile.class, Level.FATAL);
		assertEquals(2, UtilsFile.copiarFitxer("segon.txt", dir + "/", dir + "/"));
		assertFalse(Files.readString(dir.resolve("utils.log")).contains("segon.txt"));
		BaseFTPTransfer.setDebugLevel(UtilsFile.class, null);
	}

	@Test
	void determinarUbicacioClasse() throws Exception {
		BaseFTPTransfer.setLogFile(dir.toString(), "base.log");
		BaseFTPTransfer.determinarUbicacioClasse(UtilsFile.class.getName());
		String location = UtilsFile.class.getProtectionDomain().getCodeSource().getLocation().toString();
		assertTrue(Files.readString(dir.resolve("base.log")).contains(location));

		BaseFTPTransfer.setDebugLevel(Level.ERROR);
		long length = Files.size(dir.resolve("base.log"));
		BaseFTPTransfer.determinarUbicacioClasse(UtilsFile.class.getName());
		assertEquals(length, Files.size(dir.resolve("base.log")));
		BaseFTPTransfer.setDebugLevel(null);
	}

	@Test
	void firstCallErrorsAreLogged() throws Exception {
		// As in a program whose first call meets an error: no init has run yet.
		BaseFTPTransfer.logger = null;
		assertEquals(2, UtilsFile.desaFitxerXmlObject("doc.xml", dir + "/no-hi-es/", XmlObject.Factory.parse("<doc/>")));
		BaseFTPTransfer.logger = null;
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		Base64.encodeAndWrite(dir.resolve("no-hi-es.bin").toString(), os);
		assertEquals(0, os.size());
	}
}
