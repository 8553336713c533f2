package org.seltetec.util.jms.peeker;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.seltetec.adaptor.IbafException;
import org.seltetec.util.SuperProperties;
import org.seltetec.util.log4j.Log4jConfig;

public abstract class RunPeeker
{
	private static final String _name = "org.seltetec.util.jms.peeker.RunPeeker";

	static Logger log = Logger.getLogger(RunPeeker.class.getName());

	protected SuperProperties props;
	protected String adaptorPrefix;
	protected String transporterPrefix;
	protected String outputFilename = "peek.out";

	public void startup()
	{
		try
		{
			JMSPeeker peeker = new JMSPeeker(getPeekerID());

			// Always starting from a props file...
			peeker.setFromProperties(props, getAdaptorPrefix()+"."+getTransporterPrefix());

			peeker.setWriter(getOutputFilename(), true, false);

			peeker.startTransporter();
		}
		catch (IbafException ie)
		{ log.error("Unable to start Peeker: ["+ie+"]"); }
	}

	protected void initLogging()
	{
		// Configure Log4j from the loaded properties.
		Log4jConfig.init(props);
	}

	/** Creates a <code>SuperProperties</code> instance and initializes it
	 * with the passed in properties file.
	 *
	 * @param propsFile A string giving the name of the property file to load
	 *                  in to the <code>SuperProperties</code> instance.
	 * @return Returns the <code>props</code> attribute.
	 * */
	protected SuperProperties setPropsFrom (String propsFile)
	{
		props = new SuperProperties();

		try
		{ props.load(propsFile); }
		catch (IOException ioe)
		{
			log.error("Unable load properties: ["+ioe+"]");
			throw new IllegalStateException("Unable to load properties from " + propsFile, ioe);
		}

		// Return the newly created and initialized SuperProperties structure.
		return props;
	}

	protected String getAdaptorPrefix()
	{ return adaptorPrefix; }

	protected void setAdaptorPrefix(String prefix)
	{ adaptorPrefix = prefix; }

	protected String getTransporterPrefix()
	{ return transporterPrefix; }

	protected void setTransporterPrefix(String transporterPrefix)
	{ this.transporterPrefix = transporterPrefix; }

	protected abstract String getPeekerID();

	protected String getOutputFilename()
	{ return outputFilename; }

	protected void setOutputFilename(String newOutputFilename)
	{ outputFilename = newOutputFilename; }
}
