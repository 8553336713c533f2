package org.seltetec.util.jms.peeker;

import org.seltetec.util.log4j.Log4jConfig;

public class RunQueuePeeker extends RunPeeker
{
	private static final String _name = "org.seltetec.util.jms.peeker.RunQueuePeeker";

	public RunQueuePeeker()
	{ super(); }

	/** Entry point to launch a JMS Queue peeker.
	 *
	 * @param args Arguments should be set thus:
	 *             <code>
	 *             [0] - The properties file to use.
	 *             [1] - The adaptor prefix.
	 *             [2] - The transporter prefix.
	 *             [3] - Optional file to direct output to instead of peek.out.
	 *             </code>
	 */
	public static void main (String[] args)
	{
		if( args.length<3 )
		{
			System.err.println("Usage: RunQueuePeeker propsfile adaptorprefix transporterprefix [ouputfile]");
			System.exit(1);
		}

		Log4jConfig.setDefaultOALogging();

		RunPeeker peeker = new RunQueuePeeker();

		peeker.setPropsFrom(args[0]);

		peeker.setAdaptorPrefix(args[1]);

		peeker.setTransporterPrefix(args[2]);

		if (args.length > 3)
		{ peeker.setOutputFilename(args[3]); }

		// Initialise Log4j from the loaded properties.
		peeker.initLogging();

		peeker.startup();
	}

	protected String getPeekerID()
	{ return "QueuePeeker"; }
}
