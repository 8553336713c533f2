package org.seltetec.util.jms.peeker;

/**
 * An interface to implement the peek facility for JMS. It provides a path of
 * least resistance so that code that uses this approach is isolated from code
 * specific to the type of message it receives.
 */

public interface PeekerWriter
{
	public void write (Object currentEntry);

	public void close();
}
