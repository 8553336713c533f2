package gpsc.data;

import org.w3c.dom.Document;

/**
 * Holds the warehouse parameters of a session, as
 * {@link gpsc.Session#initializeWarehouse(String)} reads them.
 */
public class DataHandler {
	private Document document;

	public void initDocument(Document doc) {
		this.document = doc;
	}
}
