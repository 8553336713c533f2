/*
 * Starts a separate Java process built from the editor's preferences and copies its error and
 * standard output into a log dialog. The constructor builds the dialog and starts a low-priority
 * background thread that loops for the life of the object. run(properties, name) assembles the
 * command, shows the dialog and stores the started Process in the shared volatile field. The
 * background loop polls that field, drains both streams and clears the field once the process has
 * exited. stopAdaptor, waitForAdaptor and the dialog's close handling all decide what to do from
 * whether that field is null.
 */
package org.seltetec.adaptor.editor;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.Document;

public class AdaptorRunner implements Runnable, ActionListener, WindowListener { 

	private AFEditor editor;
	private JTextArea log;
	private JDialog logWindow;
	private JButton stopButton;

	/**
	 * Null means no process is running. It is set by run(properties, name) on the caller's thread
	 * and cleared only by the monitor thread, so both threads must see the latest value.
	 */
	private volatile Process runningProcess;
	private boolean useYield = true;

	/** Cached classes for the reflective lookup of Runtime.exec, which is allowed to fail. */
	static Class stringArrayClass;
	static Class fileClass;
	static Class runtimeClass;


	public AdaptorRunner(AFEditor editor, JFrame frame) {
		super();
		this.editor = editor;

		runningProcess = null;

		log = new JTextArea();
		stopButton = new JButton(editor.resources.getString("Stop"));
		stopButton.addActionListener(this);
		JPanel stopPanel = new JPanel();
		stopPanel.add(stopButton);
		logWindow = new JDialog(frame);
		logWindow.setBounds(150, 150, 400, 300);
		JScrollPane scrollPane = new JScrollPane(log);
		// enable 'blit' scrolling to improve performance
		scrollPane.getViewport().putClientProperty("EnableWindowBlit", Boolean.TRUE);
		logWindow.getContentPane().add(scrollPane);
		logWindow.getContentPane().add(stopPanel, BorderLayout.NORTH);
		// Closing is left to windowClosing, which hides the dialog only when no process is
		// running.
		logWindow.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		logWindow.addWindowListener(this);

		// This thread runs run(), which sleeps a second at a time until runningProcess becomes
		// non-null.
		Thread t = new Thread(this);
		t.setPriority(Thread.MIN_PRIORITY);
		t.start();
	}
	//end AdaptorRunner()

	public boolean isRunning() {
		if(this.runningProcess == null) {
			return false;
		} else {
			return true;
		}
	} 
	//end isRunning()


	public void run(String properties, String name) {
		String javaCmd = Preferences.current.javaCmd;
		// The Java command must name an existing file; otherwise an error is shown and nothing is
		// recorded or started.
		if (javaCmd == null || javaCmd.length() <= 0 || !(new File(javaCmd)).isFile()) {
			this.editor.showError(this.editor.resources.getString("No_such_java_command:_") + javaCmd);
			return;
		}
		this.editor.recordScript("run");

		// This doubles up to be a means to put quotes around a string if needed.
		String sQt = (System.getProperty("os.name").startsWith("Windows")) ? "\"" : "";

		String javaOptions = (Preferences.current.javaOptions == null ? Preferences.defaults.javaOptions : Preferences.current.javaOptions);
		String javaClasspath = (Preferences.current.javaClasspath == null ? Preferences.defaults.javaClasspath : Preferences.current.javaClasspath);
		String javaMainClass = (Preferences.current.javaMainClass == null ? Preferences.defaults.javaMainClass : Preferences.current.javaMainClass);
		String javaClassParameters = (Preferences.current.javaClassParameters == null ? Preferences.defaults.javaClassParameters : Preferences.current.javaClassParameters);

		StringTokenizer javaOptionsToken = new StringTokenizer(javaOptions, " ");
		StringTokenizer javaClassParametersToken = new StringTokenizer(javaClassParameters, " ");
		// The count must equal the slots filled below, since StringTokenizer never yields empty
		// tokens. For example, options "-Xmx256m -ea" (2) plus parameters "a" (1) plus 4 gives 7,
		// and 9 when both flags are set.
		int nItems = javaOptionsToken.countTokens() + javaClassParametersToken.countTokens() + 4; // java cmd, -classpath, classpath, main class
		if (Preferences.current.javaClassParametersPropertiesPath) nItems++;
		if (Preferences.current.javaClassParametersAdaptorName) nItems++;
		String[] cmd = new String[nItems];

		int nItem = 0;
		cmd[nItem++] = sQt + javaCmd + sQt;
		while (javaOptionsToken.hasMoreTokens()) {
			String token = javaOptionsToken.nextToken();
			if (token != null && token.length() > 0) cmd[nItem++] = token.trim();
		}
		cmd[nItem++] = "-classpath";
		cmd[nItem++] = sQt + javaClasspath + sQt;
		cmd[nItem++] = javaMainClass;
		while (javaClassParametersToken.hasMoreTokens()) {
			String token = javaClassParametersToken.nextToken();
			if (token != null && token.length() > 0) cmd[nItem++] = token.trim();
		}
		if (Preferences.current.javaClassParametersPropertiesPath) cmd[nItem++] = sQt + properties + sQt;
		if (Preferences.current.javaClassParametersAdaptorName) cmd[nItem++] = name;

		String commandLine = null;
		// The space-joined line is only for display and echo; the cmd array is what gets executed,
		// so the quotes added on Windows appear in both.
		for (int i = 0; i < cmd.length; i++) {
			if (commandLine == null) {
				commandLine = cmd[i];
			} else {
				commandLine = commandLine + " " + cmd[i];
			}
		}

		if (this.editor.getScriptStream() != null) {
			System.out.println("Running - " + name + " (" + properties + ")");
			System.out.println("Java Command and Parameters: " + commandLine);
		}

		this.log.setText(commandLine + "\n");
		this.logWindow.setTitle(this.editor.resources.getString("Running_-_") + name + this.editor.resources.getString("_(") + properties + this.editor.resources.getString(")"));
		this.logWindow.show();
		this.logWindow.toFront();

		/** If a working dir is specified, use the exec variant that takes a directory,
		 *  otherwise use the plain one.
		 */
		Method methodWithoutDirectory = null;
		Method methodWithDirectory = null;
        // When lookup of the directory-taking exec fails, methodWithDirectory stays null and the
        // plain variant is looked up instead.
        if (Preferences.current.javaWorkingDir != null && Preferences.current.javaWorkingDir.length() > 0) {
        	try {
        		methodWithDirectory = (runtimeClass == null ? runtimeClass = loadClass("java.lang.Runtime") : runtimeClass)
        		.getDeclaredMethod("exec", (stringArrayClass == null ? stringArrayClass = loadClass("[Ljava.lang.String;") : stringArrayClass),
        				   (stringArrayClass == null ? stringArrayClass = loadClass("[Ljava.lang.String;") : stringArrayClass),
        				   (fileClass == null ? fileClass = loadClass("java.io.File") : fileClass) );
        	} catch(Exception ex) {
        		// Ignore.
        	}
        }
		if(methodWithDirectory == null) {
	        try {
	        	methodWithoutDirectory = (runtimeClass == null ? runtimeClass = loadClass("java.lang.Runtime") : runtimeClass)
	            .getDeclaredMethod("exec", (stringArrayClass == null ? stringArrayClass = loadClass("[Ljava.lang.String;") : stringArrayClass));
	        } catch(Exception ex) {
	            System.err.println(ex);
	        }
		}

		try {
			// The Stop button is enabled before the process starts.
			this.stopButton.setEnabled(true);
			if(methodWithDirectory == null) {
		        this.runningProcess = (Process) methodWithoutDirectory.invoke(Runtime.getRuntime(), new Object[] {cmd});
			} else {
				// With working directory.
				if (!(new File(Preferences.current.javaWorkingDir)).isDirectory()) {
					throw new IOException(this.editor.resources.getString("No_such_working_directory:_") + Preferences.current.javaWorkingDir);
				}
		        // A null environment array makes the child inherit the editor's environment.
		        this.runningProcess = (Process) methodWithDirectory.invoke(Runtime.getRuntime(), new Object[] {cmd, null, new File(Preferences.current.javaWorkingDir) });
			}
		} catch (InvocationTargetException ex) {
			this.editor.showError(this.editor.resources.getString("Cannot_invoke_java_command:_") + ex.getTargetException());
		}
		catch (Exception ex) {
			this.editor.showError(this.editor.resources.getString("Cannot_invoke_java_command:_") + ex);
		}
	}
	//end run(properties, name)


	/**
	 * Reads data output by the running process and append it to log window.
	 *
	 * Formats output and handles monitoring of running process.
	 *
	 */
	public void run() {
		String eol = System.getProperty("line.separator");
		StringBuffer buf = new StringBuffer();

		boolean alwaysAlive = true;
		while (alwaysAlive) {
			while (runningProcess != null) {
				try {
					// Error output is read before standard output. Each call takes only bytes
					// already available and at most 10 lines, so a busy stream cannot block the
					// other or the exit check.
					captureIO(this.runningProcess.getErrorStream(),buf,eol);
					captureIO(this.runningProcess.getInputStream(),buf,eol);
					flushIO(buf);
					Thread.currentThread().yield();
					try {
						// exitValue throws IllegalThreadStateException while the process is alive,
						// which is caught below and simply means another polling pass.
						int exitValue = this.runningProcess.exitValue();
						// flush any content in input and error buffers
						try {
							// With untilEmpty true and a limit of 0, each stream is read to end of
							// file with no line cap. After exit, the streams end, so this picks up
							// any output left over.
							captureIO(this.runningProcess.getErrorStream(),buf,eol,true,0);
							captureIO(this.runningProcess.getInputStream(),buf,eol,true,0);
							flushIO(buf);
							this.runningProcess.getOutputStream().close();
							this.runningProcess.getErrorStream().close();
							this.runningProcess.getInputStream().close();
						} catch (Exception ex2) {
							this.editor.showWarning("Exception capturing adaptor output: "+ex2);
						}
						// The dialog is shown as inactive before the field is cleared, so
						// isRunning and windowClosing still see a running process until this
						// point.
						showInactive();
						runningProcess = null;
					} catch (IllegalThreadStateException exitEx) {
						// process still running
					}
				} catch(Exception ex) {
					// Any other read failure also ends monitoring of this process, so the loop
					// does not retry a broken stream.
					this.editor.showWarning("Exception capturing adaptor output: "+ex);
					showInactive();
					runningProcess = null;
				}
			}
			// otherwise sleep for a while
			try { Thread.currentThread().sleep(1000); } catch(Exception ex) { }
		}
	}


	/**
	 * Shows the log window as inactive, on the event thread.
	 */
	private void showInactive() {
		// The monitor thread calls this, so the Swing updates are queued onto the event thread.
		SwingUtilities.invokeLater(() -> {
			this.stopButton.setEnabled(false);
			this.logWindow.setTitle(this.editor.resources.getString("Inactive"));
		});
	}

	/**
	 * Reads bytes from input stream as data becomes available, until system EOL is
	 * read and the EOL sequence is appended to a string buffer.
	 */
	protected boolean captureIO(InputStream input, StringBuffer buffer, String eol) throws Exception {
		return captureIO(input,buffer,eol,false);
	}

	protected boolean captureIO(InputStream input, StringBuffer buffer, String eol, boolean untilEmpty) throws Exception {
		//
		// Stop after returning 10 lines.
		//
		return captureIO(input,buffer,eol,untilEmpty,10);
	}

	/**
	 * Reading stops at end of file, when no bytes are ready and untilEmpty is false, or after
	 * nMaxDelimiters line ends when the limit is positive. Only the last character of eol counts
	 * as a line end and appends the full eol; other eol characters are dropped. With "\r\n", '\r'
	 * is skipped and '\n' appends "\r\n". Each byte becomes one char, so multibyte text is split.
	 */
	protected boolean captureIO(InputStream input, StringBuffer buffer, String eol, boolean untilEmpty, int nMaxDelimiters) throws Exception {
		boolean bytesRead = false;
		int delimiterCount = 0;
		boolean eof = false;
		int b;

		while (input != null && (untilEmpty || input.available() > 0) && !eof) {
			b = input.read();
			eof = (b == -1);
			if (!eof) {
				char c = (char) b;
				bytesRead = true;
				if(c == eol.charAt(eol.length() - 1)) {
					delimiterCount++;
					buffer.append(eol);
					if (nMaxDelimiters > 0 && delimiterCount >= nMaxDelimiters) break;
				} else if(eol.indexOf(c) == -1) {
					buffer.append(c);
				}
			}
		}

		// True if any byte was consumed; run() ignores the result.
		return bytesRead;
	}
	//end captureIO()


	protected void flushIO(StringBuffer buffer) throws Exception {
		if(buffer != null && buffer.length() > 0) {
			// Output is echoed to standard error only when a script stream is active.
			if (this.editor.getScriptStream() != null) System.err.print(buffer.toString());
			Document doc = log.getDocument();
			doc.insertString(doc.getLength(), buffer.toString(), null);
			// Clearing the buffer stops the next pass from appending the same text again.
			buffer.setLength(0);
			// modelToView can return null before the text area is laid out, so scrolling is then
			// skipped.
			Rectangle rect = log.modelToView(doc.getLength());
			if (rect != null) {
				log.scrollRectToVisible(rect);
			}
		}
	}
	//end flushIO()


	public void stopAdaptor() {
		if(this.runningProcess == null) {
			// nothing to do
		} else {
			this.editor.recordScript("stop");
			// Only requests termination. runningProcess is cleared later by the monitor thread
			// once exitValue succeeds, so isRunning stays true until then. Through the handle, as
			// Process.destroy would close the streams the monitor still reads the last output from.
			this.runningProcess.toHandle().destroy();
		}
	}
	//end stopAdaptor()


	public void waitForAdaptor() {
		// Polls every 500 ms and records "wait" on every pass, so a long run records it many
		// times. It returns only after the monitor thread clears the field.
		while(this.runningProcess != null) {
			this.editor.recordScript("wait");
			try { Thread.currentThread().sleep(500); } catch(InterruptedException ex) { } 
		}
	}
	//end waitForAdaptor()


	public void actionPerformed(ActionEvent evt) {
		stopAdaptor();
	}
	//end actionPerformed(evt)


	public void windowOpened(WindowEvent evt) { }
    public void windowClosing(WindowEvent evt) {
		// While a process runs, the close request is ignored and the dialog stays visible.
		if(!isRunning()) {
			this.logWindow.setVisible(false);
		}
	}
	//end windowClosing(evt)
    public void windowClosed(WindowEvent evt) { }
    public void windowIconified(WindowEvent evt) { }
    public void windowDeiconified(WindowEvent evt) { }
    public void windowActivated(WindowEvent evt) { }
    public void windowDeactivated(WindowEvent evt) { }


	/**
	 * A missing class is turned into NoClassDefFoundError, which is not an Exception. The catch
	 * blocks around the exec lookup therefore do not handle it.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}


}
//end class AdaptorRunner
