/*
 * Holds one public string constant, VERSION, for callers to read.
 */
package cat.gencat.justicia.otj.base;

public class FileTransferConstants {
	
	public static final String VERSION = "1.9.6-definitiva";

}
