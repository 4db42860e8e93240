/*
 * A base class for static helpers that share one static Log4j logger. Each helper calls init with
 * its own class first, so the most recent init decides which logger later messages go to. It also
 * closes an SFTP channel and its session, sets a logger's level, adds a file appender, and logs
 * where a named class was loaded from.
 */
package cat.gencat.justicia.otj.base;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.Session;

import java.io.File;
import java.io.IOException;
import java.security.CodeSource;
import java.security.ProtectionDomain;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

public class BaseFTPTransfer {	
	
	/**
	 * Evaluates to 120000 (2*60*1000).
	 */
	protected static final int DEFAULT_TIMEOUT = 2*60*1000;
	/**
	 * Stays null until init runs, so every method that logs calls init before touching it.
	 */
	protected static Logger logger = null;
	
	protected static void init (Class<?> clazz) {
		logger = Logger.getLogger(clazz);
	}
	
  /**
   * Closes the channel before the session it runs over. The null and isConnected checks let this
   * be called on a connection that was only partly opened.
   */
  protected static void disconnect (Session session,
	                                  ChannelSftp channelSftp
	                                 ) {		
		if (channelSftp!=null) { 
		  if (channelSftp.isConnected()) channelSftp.disconnect();
		}
		if (session!=null) {
  		if (session.isConnected()) session.disconnect();		
		}
	}  	
	
	public static void setDebugLevel(Level debugLevel) {	
		BaseFTPTransfer.setDebugLevel(BaseFTPTransfer.class, debugLevel);
	}

	/**
	 * Changes only the logger named after clazz, which Log4j loggers below that name inherit, not
	 * the shared field.
	 */
	public static void setDebugLevel(Class<?> clazz, Level debugLevel) {	
		Logger.getLogger(clazz).setLevel(debugLevel);
	}

	public static void setLogFile(String path, String fileName) {	
		BaseFTPTransfer.setLogFile(BaseFTPTransfer.class,path,fileName);
	}

	/**
	 * init points the shared logger at clazz so the new appender is attached there. Each call adds
	 * one more appender rather than replacing one.
	 */
	public static void setLogFile(Class<?> clazz, String path, String fileName) {	
		init(clazz);
		try {
			logger.addAppender(new FileAppender(new PatternLayout(), new File(path, fileName).getPath()));
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
		}
	}
	
	 /**
	  * Failures such as an unknown class name are logged, not thrown.
	  */
	 public static void determinarUbicacioClasse(String className) {
		init(BaseFTPTransfer.class);
	    try {
	      Class klass = Class.forName(className);	    	
	      logger.warn("determinarUbicacioClasse(): className="+className);
	      // Builds the resource path from the class name, e.g. "a.b.C" gives "/a/b/C.class", then
	      // logs the URL found.
	      logger.warn(klass.getResource('/' + klass.getName().replace('.', '/') + ".class"));
		  ProtectionDomain pd = klass.getProtectionDomain();	  
		  if (pd != null) {
		     CodeSource cs = pd.getCodeSource();
		     if (cs != null) logger.warn(cs.getLocation());
		     else logger.error("cs null");
		  }
		  else logger.error("pd null");
	    } catch (Exception e) {
	    	logger.error(e.getMessage(), e);
	    }
	  }	 	
	
}
