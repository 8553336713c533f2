package org.seltetec.adaptor;

import java.util.Properties;

import org.apache.log4j.Logger;
import org.seltetec.dataobjects.DataObject;

/**
 * The base of a Source. A subclass reads its settings in init, connects in sourceStartUp, and
 * loops in sourceListen while getRequestedState() is "Resume": for each transaction it calls
 * sourceTransactionBegin, then sourceTransactionProcess with the DataObjects received. Processing
 * hands them to the Controller and ends in txnCommit, or in txnRollback with the reason when it
 * fails; the txn hooks are where the subclass answers its peer.
 */
public abstract class AbstractSimpleSource implements Source {

	static Logger log = Logger.getLogger(AbstractSimpleSource.class.getName());

	protected String _name;
	protected String _prefix;
	protected Properties _properties;
	protected Controller _controller;
	protected String _sourceType;
	private volatile String _requestedState = "Resume";

	public void init(String id, Properties properties, String prefix, Controller c) throws IbafException {
		_name = id;
		_properties = properties;
		_prefix = prefix;
		_controller = c;
	}

	public void setSourceType(String type) {
		_sourceType = type;
	}

	/**
	 * @return "Resume" while the source is to run, else the state the Controller asked for.
	 */
	public String getRequestedState() {
		return _requestedState;
	}

	public void setRequestedState(String state) {
		_requestedState = state;
	}

	public void sourceStartUp() throws IbafException {
		log.debug("" + _name + " started (" + _sourceType + ")");
	}

	/** The requested state stays as it is, so that a pause followed by a resume reconnects. */
	public void sourcePause() throws IbafException {
	}

	public void sourceResume() throws IbafException {
	}

	public void sourceCleanUp() throws IbafException {
	}

	public abstract void sourceListen() throws IbafException;

	/**
	 * Begins a transaction.
	 * @return false when txnBegin failed
	 */
	public boolean sourceTransactionBegin() {
		try {
			txnBegin();
			return true;
		} catch (IbafException e) {
			log.error("" + _name + " transaction begin failed: " + e.getMessage());
			return false;
		}
	}

	/**
	 * Hands the DataObjects of the transaction to the Controller, then commits, or rolls back with
	 * the reason when that fails. The two references are not used by these one-way transactions.
	 */
	public void sourceTransactionProcess(DataObject[] data, Object replyTo, Object context) throws IbafException {
		try {
			_controller.process(_name, data);
		} catch (Exception e) {
			log.warn("" + _name + " transaction rolled back: " + e);
			txnRollback(e.getMessage() != null ? e.getMessage() : e.toString());
			return;
		}
		txnCommit();
	}

	public void txnBegin() throws IbafException {
	}

	public void txnCommit() throws IbafException {
	}

	public void txnRollback(String reason) throws IbafException {
	}
}
