/*
 * Opens a UTF-8 character stream to the named file, or to standard output when the name is null,
 * and writes the string form of each object it is given, flushing after every write. init first
 * closes any earlier stream, so one writer can be pointed at a new target; close flushes standard
 * output but closes a real file.
 */
package org.seltetec.util.jms.peeker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import org.apache.log4j.Logger;
import org.seltetec.adaptor.IbafException;

/**
 * PeekerWriter that writes the text of the objects it is given, in UTF-8, to a file or, when
 * no file name is given, to stdout.
 */

public class TextWriter implements PeekerWriter
{
	private static final String _name = "org.seltetec.util.jms.peeker.TextWriter";

	static Logger log = Logger.getLogger(TextWriter.class.getName());

	protected Writer fileWriter = null;
	protected String outputFilename = null;


	/**
	 * The constructor takes create before append, while init takes append before create, so the
	 * two flags are passed in swapped order to line up with init.
	 */
	public TextWriter (String filename, boolean create, boolean append) throws IbafException
	{ init(filename, append, create); }

	protected void init (String filename, boolean append, boolean create) throws IbafException
	{
		if (filename != null)
		{ log.info(_name+" OutputFileName = ["+filename+"]"); }
		else
		{ log.info(_name+" OutputFileName = [stdout]"); }

		// Tidy up just in case...
		close();

		outputFilename = filename;

		// Cleared before opening, so that if opening throws, write and close see null and do
		// nothing instead of using the stream closed just above.
		fileWriter = null;

		if (filename != null)
		{
			if (append)
			{ log.warn (_name+" will append to file"); }
			else
			{ log.warn (_name+" will overwrite file"); }

			try
			{
				// A missing file is an error unless create is set. FileOutputStream creates the
				// file when it is absent, and append chooses between adding to it and truncating
				// it. Open failures come back as IbafException with the IOException text.
				if (new File(filename).exists() || create)
				{ fileWriter = new OutputStreamWriter(new FileOutputStream(filename, append), StandardCharsets.UTF_8); }
				else
				{ throw new IbafException("FATAL: "+_name+" - cannot access file of name as per OutputFileName. Use CreateOutputFile property to create automatically."); }
			}
			catch (IOException ioe)
			{ throw new IbafException("FATAL: "+_name+" - Cannot write to file "+ioe.toString()); }
		}
		else
		{ fileWriter = new OutputStreamWriter(System.out, StandardCharsets.UTF_8); }
	}

	public void close()
	{
		if (getFileWriter() != null)
		{
			try
			{
				// stdout stays open for the log output.
				if (getOutputFilename() == null)
				{ getFileWriter().flush(); }
				else
				{ getFileWriter().close(); }
			}
			catch (IOException ioe)
			{ log.error("Unable to close fileWriter: ["+ioe+"]"); }
		}
	}

	public void write (Object currentEntry)
	{
		if (getFileWriter() != null)
		{
			try
			{
				// String.valueOf writes a null entry as the text null instead of throwing. Write
				// errors are only logged, so the caller never learns that an entry was lost.
				getFileWriter().write(String.valueOf(currentEntry));
				// Flushing each entry makes it reach the file or console at once, even if close is
				// never called.
				getFileWriter().flush();
			}
			catch (IOException ioe)
			{ log.error ("Unable to write to fileWriter: ["+ioe+"]"); }
		}
	}

	protected Writer getFileWriter()
	{ return fileWriter; }

	protected String getOutputFilename()
	{ return outputFilename; }
}
