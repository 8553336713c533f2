/*
 * Starts one PostgreSQL server per JVM for the tests and loads the hat schema and sample data into
 * it. start finds an installed initdb, makes a temp directory and picks a free loopback port. It
 * then initialises and starts the cluster through run, and registers a shutdown hook that stops
 * the server and deletes the directory. run puts asUser in front of each command and logs to a
 * file in dir, so start sets dir before its first run call. value connects through pgUrl, so it
 * only works after start has returned.
 */
package org.seltetec.hospital.gui;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A private PostgreSQL server for the tests, on a free loopback port, holding the database "hat"
 * with the shipped schema and sample data. As root, the server runs as the user postgres.
 */
class HospitalDatabase {

	/** The URL for the tool, through the stand-in driver */
	static String url;
	/** The URL of the database itself */
	static String pgUrl;
	/**
	 * Temp directory holding the cluster data, the server log, the socket and cmd.log.
	 */
	static File dir;
	/**
	 * Prefix put in front of every command by run; it stays empty unless start sees the JVM
	 * running as root.
	 */
	static List<String> asUser = new ArrayList<>();

	/**
	 * After the first call this returns the cached url; synchronized so two callers cannot start
	 * two servers.
	 */
	static synchronized String start() throws Exception {
		if (url != null)
			return url;
		// Takes the first version directory under /usr/lib/postgresql whose bin holds initdb;
		// listFiles gives no fixed order, so with several versions the choice is not defined.
		File bin = Arrays.stream(new File("/usr/lib/postgresql").listFiles())
				.map(v -> new File(v, "bin")).filter(b -> new File(b, "initdb").exists()).findFirst()
				.orElseThrow(() -> new IllegalStateException("PostgreSQL is not installed"));
		dir = Files.createTempDirectory("hatpg").toFile();
		// PostgreSQL refuses to run its server as root, so the directory is handed to postgres
		// first; this chown still runs as root because asUser is empty at this point.
		if ("root".equals(System.getProperty("user.name"))) {
			run("chown", "postgres", dir.getPath());
			asUser = List.of("runuser", "-u", "postgres", "--");
		}
		int port;
		// Binding port 0 lets the OS choose a free port; the socket closes at once so the server
		// can bind that port.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = s.getLocalPort();
		}
		String data = dir + "/data";
		// With trust authentication, connections as the superuser hat are not checked against a
		// password.
		run(bin + "/initdb", "-D", data, "-U", "hat", "-A", "trust");
		// -w makes pg_ctl wait until the server accepts connections, so the JDBC connections below
		// do not race its startup; -k puts the Unix socket in the temp directory.
		run(bin + "/pg_ctl", "-D", data, "-l", dir + "/log", "-w", "-o",
				"-p " + port + " -k " + dir + " -c listen_addresses=127.0.0.1", "start");
		// When the JVM exits, the hook stops the server in immediate mode and removes the
		// directory; any failure there is ignored.
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			try {
				run(bin + "/pg_ctl", "-D", data, "-m", "immediate", "stop");
				new ProcessBuilder("rm", "-rf", dir.getPath()).start().waitFor();
			} catch (Exception e) {
			}
		}));
		String pg = "jdbc:postgresql://127.0.0.1:" + port + "/";
		// The new database is created from the default postgres database, since hat does not exist
		// yet.
		try (Connection c = DriverManager.getConnection(pg + "postgres", "hat", "")) {
			c.createStatement().execute("CREATE DATABASE hat");
		}
		try (Connection c = DriverManager.getConnection(pg + "hat", "hat", "")) {
			// Each script is sent as a single statement string, schema before sample data.
			c.createStatement().execute(script("hat-schema.sql"));
			c.createStatement().execute(script("hat-sample.sql"));
		}
		pgUrl = pg + "hat";
		return url = "jdbc:tsql:" + pg.substring("jdbc:".length()) + "hat";
	}

	/**
	 * Reads a classpath resource under /org/seltetec/hospital/ as UTF-8 text.
	 */
	static String script(String name) throws Exception {
		try (InputStream in = HospitalDatabase.class.getResourceAsStream("/org/seltetec/hospital/" + name)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	static void run(String... command) throws Exception {
		List<String> cmd = new ArrayList<>(asUser);
		cmd.addAll(Arrays.asList(command));
		// Output and errors of each command go to the same cmd.log, which is overwritten every
		// time, so a failure message shows only that command's output.
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(new File(dir, "cmd.log")).start();
		if (p.waitFor() != 0)
			throw new IllegalStateException(cmd + " failed: " + Files.readString(new File(dir, "cmd.log").toPath()));
	}

	/** The first column of the first row of a query */
	static Object value(String sql) throws Exception {
		try (Connection c = DriverManager.getConnection(pgUrl, "hat", ""); Statement st = c.createStatement();
				ResultSet rs = st.executeQuery(sql)) {
			// Gives null when the query returns no rows.
			return rs.next() ? rs.getObject(1) : null;
		}
	}
}
