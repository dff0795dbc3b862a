/*
 * A JUnit class rule that starts the Python server on port 8095 with a fresh temporary folder and
 * one accepted credential set, waits until the port answers, and destroys the process afterwards.
 */
package com.valberen.recorder;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.rules.ExternalResource;

/** Runs the stand-in video server of stubs/ on the port that the app's upload URLs name, around a test class. */
class VideoServer extends ExternalResource {
	static final String HOST = "127.0.0.1:8095";
	File folder;
	private Process process;

	@Override
	protected void before() throws Exception {
		folder = Files.createTempDirectory("videoserver").toFile();
		process = new ProcessBuilder("python3", "stubs/video_server.py", "8095", folder.getPath(), "demo:secret:db1")
				.inheritIO().start();
		// Tries to connect every 100 ms for about 10 s, and the first successful connection means
		// the server is listening.
		for (int i = 0; i < 100; i++) {
			try {
				new Socket("127.0.0.1", 8095).close();
				return;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
		throw new IllegalStateException("video server did not start");
	}

	@Override
	protected void after() {
		process.destroy();
	}
}
