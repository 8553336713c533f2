package org.seltetec.adaptor;

import java.util.Properties;

import org.seltetec.dataobjects.DataObject;

/**
 * An adaptor component between Sources and Sinks: it turns the DataObjects of a transaction into
 * those it hands on to the components linked to it.
 */
public abstract class AbstractSimplePipe {

	protected String _name;
	protected Controller _controller;

	public void init(String id, Properties properties, String prefix, Controller c) throws IbafException {
		_name = id;
		_controller = c;
	}

	/**
	 * @return the DataObjects to hand on; an exception rolls the transaction back.
	 */
	public abstract DataObject[] pipeTransactionProcess(DataObject[] data) throws IbafException;
}
