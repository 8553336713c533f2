package org.seltetec.util.jms.peeker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

import org.apache.log4j.Logger;
import org.seltetec.adaptor.IbafException;

/**
 * PeekerWriter that writes the objects it is given, serialized, to a file or,
 * when no file name is given, to stdout.
 */

public class ObjectWriter implements PeekerWriter
{
	private static final String _name = "org.seltetec.util.jms.peeker.ObjectWriter";

	static Logger log = Logger.getLogger(ObjectWriter.class.getName());

	protected ObjectOutputStream fileWriter = null;
	protected String outputFilename = null;


	public ObjectWriter (String filename, boolean create, boolean append) throws IbafException
	{ init(filename, append, create); }

	protected void init (String filename, boolean append, boolean create) throws IbafException
	{
		// Small console startup message.
		if (filename != null)
		{ log.info(_name+" OutputFileName = ["+filename+"]"); }
		else
		{ log.info(_name+" OutputFileName = [stdout]"); }

		outputFilename = filename;

		// Tidy up just in case...
		close();

		fileWriter = null;

		if (filename != null)
		{
			if (append)
			{ log.warn (_name+" will append to file"); }
			else
			{ log.warn (_name+" will overwrite file"); }

			try
			{
				if (new File(filename).exists() || create)
				// Either the file exists or we are allowed to create a new one,
				// so attempt to create an output stream to it.
				{
					// Appended to a stream already in the file, the writer sends a reset in place of a
					// second stream header, so the file reads back as one stream.
					boolean appending = append && new File(filename).length() > 0;
					FileOutputStream outputStream = new FileOutputStream (filename, append);
					fileWriter = !appending ? new ObjectOutputStream (outputStream) : new ObjectOutputStream (outputStream)
					{ protected void writeStreamHeader() throws IOException { reset(); } };
				}
				else
				// Unable to create a non-existent New file!
				{ throw new IbafException("FATAL: "+_name+" - cannot access file of name as per OutputFileName. Use CreateOutputFile property to create automatically."); }
			}
			catch (IOException ioe)
			{ throw new IbafException("FATAL: "+_name+" - Cannot write to file "+ioe.toString()); }
		}
		else
		// Attempt to dump output to stdout.
		{
			try
			{ fileWriter = new ObjectOutputStream (System.out); }
			catch (IOException ioe)
			{ log.error("Unable to open fileWriter on System.out: ["+ioe+"]"); }
		}
	}

	public void close()
	{
		// Allow for re-initialisation calls.
		if (getFileWriter() != null)
		{
			try
			{ getFileWriter().close(); }
			catch (IOException ioe)
			{ log.error("Unable to close fileWriter: ["+ioe+"]"); }
		}
	}

	public void write (Object currentEntry)
	{
		if (getFileWriter() != null)
		{
			try
			// The reset lets the stream forget the objects written so far.
			{ getFileWriter().writeObject(currentEntry); getFileWriter().reset(); }
			catch (IOException ioe)
			{ log.error ("Unable to write to fileWriter: ["+ioe+"]"); }
		}
	}

	protected ObjectOutputStream getFileWriter()
	{ return fileWriter; }

	protected void setFileWriter(ObjectOutputStream newFileWriter)
	{ fileWriter = newFileWriter; }

	protected String getOutputFilename()
	{ return outputFilename; }

	protected void setOutputFilename(String outputFilename)
	{ this.outputFilename = outputFilename; }
}
