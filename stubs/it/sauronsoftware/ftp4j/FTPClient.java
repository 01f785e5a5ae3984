// Replacement for ftp4j's FTPClient (served by no registry here): the members MainActivity calls,
// doing the FTP work through Apache commons-net. A refused command throws with the server's reply.
package it.sauronsoftware.ftp4j;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPReply;

public class FTPClient {
	private final org.apache.commons.net.ftp.FTPClient ftp = new org.apache.commons.net.ftp.FTPClient();

	public void connect(String host, int port) throws IOException {
		try {
			ftp.connect(host, port);
		} catch (IOException e) {
			throw new IOException("failed to connect to " + host + " (port " + port + "): " + e.getMessage(), e);
		}
		check(FTPReply.isPositiveCompletion(ftp.getReplyCode()));
	}

	public void login(String user, String pass) throws IOException {
		check(ftp.login(user, pass));
	}

	public void changeDirectory(String path) throws IOException {
		check(ftp.changeWorkingDirectory(path));
	}

	public void download(String remoteName, File local) throws IOException {
		check(ftp.setFileType(FTP.BINARY_FILE_TYPE));
		ftp.enterLocalPassiveMode();
		try (OutputStream out = new FileOutputStream(local)) {
			check(ftp.retrieveFile(remoteName, out));
		}
	}

	public void disconnect(boolean sendQuitCommand) throws IOException {
		try {
			if (sendQuitCommand)
				check(ftp.logout());
		} finally {
			ftp.disconnect();
		}
	}

	/**
	 * A refused command throws an IOException carrying only the reply text here, whereas ftp4j
	 * throws its own FTPException holding the reply code and message.
	 */
	private void check(boolean ok) throws IOException {
		if (!ok)
			throw new IOException(ftp.getReplyString().trim());
	}
}
