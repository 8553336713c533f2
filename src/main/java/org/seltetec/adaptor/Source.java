package org.seltetec.adaptor;

import java.util.Properties;

/**
 * An adaptor component that takes data in from outside and starts a transaction with it. The
 * Controller initialises it, then runs sourceStartUp and sourceListen in a thread of its own
 * while the requested state is "Resume", and sourceCleanUp at the end.
 */
public interface Source {

	void init(String id, Properties properties, String prefix, Controller c) throws IbafException;

	void sourceStartUp() throws IbafException;

	void sourceListen() throws IbafException;

	void sourceCleanUp() throws IbafException;

	String getRequestedState();

	void setRequestedState(String state);
}
