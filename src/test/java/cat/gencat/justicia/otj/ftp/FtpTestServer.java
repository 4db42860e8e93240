package cat.gencat.justicia.otj.ftp;

import java.nio.file.Path;
import java.util.List;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/**
 * Apache FtpServer on 127.0.0.1 for the tests: plain FTP and explicit TLS on port 21, implicit TLS
 * on IMPLICIT_PORT, one user "usuari"/"secret" whose home is the given folder.
 */
public class FtpTestServer {

	public static final int IMPLICIT_PORT = 2990;

	public static FtpServer start(Path home, Path work) throws Exception {
		// A self-signed certificate made for this run.
		String keystore = work.resolve("ftp.p12").toString();
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-keystore", keystore, "-storepass", "secret", "-alias", "ftp", "-keyalg", "RSA",
				"-dname", "CN=localhost", "-validity", "2").inheritIO().start();
		if (keytool.waitFor() != 0) throw new IllegalStateException("keytool failed");
		SslConfigurationFactory ssl = new SslConfigurationFactory();
		ssl.setKeystoreFile(new java.io.File(keystore));
		ssl.setKeystorePassword("secret");

		FtpServerFactory serverFactory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setSslConfiguration(ssl.createSslConfiguration());
		listener.setPort(21);
		serverFactory.addListener("default", listener.createListener());
		listener.setPort(IMPLICIT_PORT);
		listener.setImplicitSsl(true);
		serverFactory.addListener("implicit", listener.createListener());

		BaseUser user = new BaseUser();
		user.setName("usuari");
		user.setPassword("secret");
		user.setHomeDirectory(home.toString());
		user.setAuthorities(List.of(new WritePermission()));
		serverFactory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
		serverFactory.getUserManager().save(user);

		FtpServer server = serverFactory.createServer();
		server.start();
		return server;
	}
}
