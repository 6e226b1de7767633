/*
 * Runs one TransitServer for the whole JVM and lets tests change the bus positions it reports.
 * start() copies stubs/transitserver/data into target/transitserver. It then starts the server on
 * a port the system picks, captures the server's output and routes the app's HTTP through the
 * server as a proxy. Later calls only restore buses.txt. buses() and dir() rely on start() having
 * run, because dir is null before then.
 */
package com.fendavik.hfbussecond;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import transitserver.TransitServer;

/**
 * The stand-in transit server, started once per JVM on a free port over a copy of its data folder
 * in target/, with the example hosts pointed at it through the proxy setting.
 */
public final class TestServer {

	private static TransitServer server;
	private static Path dir;
	/**
	 * Collects everything the server prints, for output().
	 */
	private static final ByteArrayOutputStream output = new ByteArrayOutputStream();

	/** Starts the server once; every call puts back the buses' reports of the data folder. */
	public static synchronized TransitServer start() throws Exception {
		if (server == null) {
			Path from = Paths.get("stubs/transitserver/data");
			dir = Paths.get("target/transitserver");
			try (Stream<Path> files = Files.walk(from)) {
				// Files.walk visits each directory before its contents, so a file's parent folder
				// already exists when the file is copied.
				for (Path f : (Iterable<Path>) files::iterator) {
					Path copy = dir.resolve(from.relativize(f).toString());
					if (Files.isDirectory(f)) {
						Files.createDirectories(copy);
					} else {
						Files.copy(f, copy, StandardCopyOption.REPLACE_EXISTING);
					}
				}
			}
			// Port 0 has the system pick a free port, which is then given to the proxy setting.
			server = TransitServer.start(0, dir.toString());
			server.out = new PrintStream(output, true, "UTF-8");
			// These system properties send plain HTTP requests to any host, including the ones the
			// app calls, through this server.
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
		}
		// Runs on every call, putting back the default reports that buses() may have overwritten.
		Files.copy(Paths.get("stubs/transitserver/data/buses.txt"), dir.resolve("buses.txt"), StandardCopyOption.REPLACE_EXISTING);
		return server;
	}

	/** Replaces the buses' reports, one "line direction stop-number" a line. */
	public static void buses(String... reports) {
		try {
			// Reports are joined with newlines and no trailing one; calling with no reports writes
			// an empty file.
			Files.write(dir.resolve("buses.txt"), String.join("\n", reports).getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The server's copy of its data folder; /upload/app/ publishes the files in its upload/app. */
	public static Path dir() {
		return dir;
	}

	/** All that the server has written to its output. */
	public static String output() {
		return new String(output.toByteArray(), StandardCharsets.UTF_8);
	}
}
