package cat.gencat.justicia.otj.filesystem;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

/**
 * Compressió en format gzip de continguts en memòria.
 */
public class GZIPUtils {

	/**
	 * Comprimeix el contingut rebut en format gzip.
	 * @param contingut bytes a comprimir
	 * @return bytes comprimits
	 * @throws IOException
	 */
	public static byte[] compress(byte[] contingut) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(bos);
		try {
			gzip.write(contingut);
		} finally {
			// Closing writes the gzip trailer, so the bytes are read only after it.
			gzip.close();
		}
		return bos.toByteArray();
	}
}
