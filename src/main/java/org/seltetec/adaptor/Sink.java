package org.seltetec.adaptor;

import java.util.Properties;

import org.seltetec.dataobjects.DataObject;

/**
 * An adaptor component that takes the DataObjects of a transaction out of the adaptor.
 */
public interface Sink {

	void init(String id, Properties properties, String prefix, Controller c) throws IbafException;

	/**
	 * Takes the DataObjects of a transaction; an exception rolls the transaction back.
	 */
	void sinkTransactionProcess(DataObject[] data) throws IbafException;
}
