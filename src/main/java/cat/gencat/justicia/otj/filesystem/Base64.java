/*
 * Wraps the Apache Commons Codec Base64 codec to move data between byte arrays, strings and files.
 * Failures are reported as null, an int code or an empty string, never as exceptions. Decoding
 * paths pass decodeData's result to a file stream, and encoding paths read a whole file through
 * getBytesFromFile before calling encodeData. exportarDocumentsAnnexos combines both: it writes
 * the decoded document, creating missing folders, then returns the Base64 of the SHA-1 digest of
 * the decoded bytes.
 */
package cat.gencat.justicia.otj.filesystem;

import cat.gencat.justicia.otj.base.BaseFTPTransfer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

public class Base64 extends BaseFTPTransfer {

	public static byte[] decodeData(String base64) {
		// getBytes uses the platform charset; Base64 text is ASCII, so common defaults give the
		// same bytes.
		return decodeData(base64.getBytes());
	}	
	
	/**
	 * Any exception from the codec is logged and null is returned.
	 */
	public static byte[] decodeData(byte[] base64) { 
 		byte[] resultat = null; 
 		init(Base64.class);
 		try {
 			resultat = org.apache.commons.codec.binary.Base64.decodeBase64(base64);
 		} catch (Exception e) {
            logger.error(e.getMessage(), e);
		}
		return resultat;		
	}
	
	public static int decodeAndWrite(String base64, String nomFitxerDestinacio) {
		return decodeAndWrite(base64.getBytes(), nomFitxerDestinacio);
	}
	
	/**
	 * Returns 0 on success and 1 on any failure. A null from decodeData makes write throw, and
	 * that is caught here, giving 1.
	 */
	public static int decodeAndWrite(byte[] base64Data, String nomFitxerDestinacio) {
		int retorn = 1;
		init(Base64.class);
		FileOutputStream fos = null;
		try{
			byte[] byFileData = decodeData(base64Data);						
			fos = new FileOutputStream(nomFitxerDestinacio);
			fos.write(byFileData);
			retorn = 0;
	     } catch(Exception e) {
	          logger.error(e.getMessage(), e);
	     } finally {
	    	 // A failed close is ignored; the return code already reflects the write.
	    	 if (fos!=null) try {fos.close();} catch (IOException e) {}
	     }
		return retorn;
	}

	public static String decodeAndTmpWrite(String base64) {
		return decodeAndTmpWrite(base64.getBytes());
	}	

	public static String decodeAndTmpWrite(byte[] base64) {
		String resultat = null;
		init(Base64.class);
		try{
			byte[] byFileData = decodeData(base64);						
			File file = null;
			FileOutputStream fos = null;
			try {
				// A null suffix yields ".tmp" and a null directory means the JVM's temp directory.
				// The returned path belongs to the caller, and nothing here deletes the file.
				file = File.createTempFile ("tmp", null, null);
				fos = new FileOutputStream(file);
				fos.write(byFileData);
			}finally{
				// The close sits in an inner finally so the stream closes even when write fails.
				// That exception then reaches the outer catch, leaving the result null.
				if (fos!=null) fos.close();
			}
			resultat = (file!=null)?file.getPath():null;
	     } catch(Exception e) {
	          logger.error(e.getMessage(), e);
	     }
		return resultat;
	}	
	
	public static byte[] encodeData(byte[] binaryData) { 
 		byte[] b64 = null; 
 		init(Base64.class);
 		try {
 			b64 = org.apache.commons.codec.binary.Base64.encodeBase64(binaryData);
 		} catch (Exception e) {
            logger.error(e.getMessage(), e);
		}
		return b64;		
	}	
	
	public static String encodeDataToString(byte[] binaryData) { 
 		String retorn = null; 
 		init(Base64.class);
 		try {
 			byte[] b64 = encodeData(binaryData);
 			// Decoded with the platform charset, which is enough for Base64's ASCII output.
 			if (b64!=null) retorn = new String(b64);
 		} catch (Exception e) {
            logger.error(e.getMessage(), e);
		}
		return retorn;		
	}	
	
	// Llegeix un fitxer i l'escriu en base 64 a l'OutputStream.
	public static void encodeAndWrite (String nomFitxer, OutputStream os) {
		// The stream os is written but not closed, so the caller keeps ownership of it.
		init(Base64.class);
		try {
			byte[] binaryData = getBytesFromFile(nomFitxer);
			if (binaryData!=null) os.write(encodeData(binaryData));
		} catch (Exception e) {
            logger.error(e.getMessage(), e);
		}
	}	

	public static byte[] encodeFileName (String nomFitxer) {
		byte[] resultat = null;
		init(Base64.class);
		try{
			byte[] binaryData = getBytesFromFile(nomFitxer);
			if (binaryData!=null) resultat = encodeData(binaryData);
	     } catch(Exception e) {
	          logger.error(e.getMessage(), e);
	     }
		return resultat;
	}
		
	public static String loadFileNameAndEncode(String nomFitxer) {
		String retorn = null;
        init(Base64.class);
        try{
			// If encodeFileName returns null, the String constructor throws, and the catch turns
			// that into a null result.
			retorn = new String (encodeFileName(nomFitxer));
        } catch(Exception e) {
            logger.error(e.getMessage(), e);
        }
		return retorn;
  }
	
  private static byte[] getBytesFromFile (String fileName) throws IOException {
	    return getBytesFromFile(new File(fileName));
  }  	
  // Returns the contents of the file in a byte array.
  private static byte[] getBytesFromFile(File file) throws IOException {
      InputStream is = new FileInputStream(file);
      try {
          // The array is sized from the file length taken before reading.
          long length = file.length();
          byte[] bytes = new byte[(int)length];
          int offset = 0;
          int numRead = 0;
          while (offset < bytes.length && (numRead=is.read(bytes, offset, bytes.length-offset)) >= 0) offset += numRead;
          // Reached when the file yields fewer bytes than its earlier length, e.g. it shrank while
          // being read.
          if (offset < bytes.length) throw new IOException("Could not completely read file "+file.getName());
          return bytes;
      } finally {
          is.close();
      }
  }
  
  public static String exportarDocumentsAnnexos(String dadesBase64, String nomINRef) {
		init(Base64.class);
		// An empty string, not null, signals any failure to the caller.
		String hashString = "";
		try{
			int resultatDW = 1;
			FileOutputStream fos = null;
			try {
				byte[] byFileData = decodeData(dadesBase64);	
				File desti = new File(nomINRef);
				// The parent folder is cut at the last separator of the absolute path, e.g.
				// /data/in/doc.pdf gives /data/in. mkdirs then creates every missing level.
				File carpetaDesti = new File(desti.getAbsolutePath().substring(0, desti.getAbsolutePath().lastIndexOf(File.separator)));
				if(!carpetaDesti.exists()){
					carpetaDesti.mkdirs();
				}
				// An existing destination file is deleted before the new content is written.
				if (desti.exists()){
					desti.delete();
				}
	        	fos = new FileOutputStream(desti); 
	        	fos.write(byFileData);
	        	resultatDW = 0; 
			}catch (Exception e) {
	            logger.error(e.getMessage(), e);
			}finally {
				if(fos!=null) try {fos.close();} catch (IOException e) {}
			}
			
			// The hash is computed only after a successful write. It decodes the input a second
			// time, and its Base64 form is 28 characters for SHA-1's 20-byte digest.
			if(resultatDW == 0){
				// Generar el hash del documento desscodificado.
				MessageDigest sha1 = MessageDigest.getInstance("SHA1");
				byte[] hash = encodeData(sha1.digest(decodeData(dadesBase64)));
				hashString = new String(hash);
			}
        }catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
		return hashString;
  }	
}
