/*
 * Builds the same cai_request document as CaiRequest, appending commands under the version="1.0"
 * root in call order. It holds no protocol and has no execute. Its only output is toString, which
 * serializes without an XML declaration; e.g. one addRenderXML call gives <cai_request
 * version="1.0"><cai_command>RenderXML</cai_command></cai_request>.
 */
package de.dfki.charactor.v4235;

import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CaiRequestGenerator {
	private final DocumentBuilder documentBuilder;
	private final Document document;
	private final Element cai_request;
	
	protected CaiRequestGenerator() {
		try {
			this.documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			this.document = documentBuilder.newDocument();
			
			this.cai_request = document.createElement("cai_request");
			cai_request.setAttribute("version", "1.0");
			
			this.document.appendChild(cai_request);
		} catch( ParserConfigurationException ex) {
			throw new RuntimeException("Cannot create CaiRequest", ex);
		}
	}
	
	/**
	 * setAid(-1) and setId(null) leave those attributes out, while no_response is always written
	 * as 1 or 0.
	 */
	public CaiCommand cai_command(String type, String id, int aid, boolean noResponse) {
		CaiCommand cmd = new CaiCommand(type, document, cai_request);
		cmd.setAid(aid);
		cmd.setId(id);
		cmd.setNoResponse(noResponse);
		
		return cmd;
	}

	/**
	 * Only the type text is written; the command has no id, aid or no_response attribute.
	 */
	public CaiCommand cai_command(String type) {
		CaiCommand cmd = new CaiCommand(type, document, cai_request);
		
		return cmd;
	}

	public CaiCommand addRenderXML() {
		return new CaiCommand("RenderXML", document, cai_request);
	}

	@Override
	public String toString() {
		try {
			DOMSource domSource = new DOMSource(document);
			StringWriter writer = new StringWriter();
			StreamResult result = new StreamResult(writer);
			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer transformer = tf.newTransformer();
			// Omits the <?xml ...?> header, so the result begins directly with <cai_request>.
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			transformer.transform(domSource, result);
			writer.flush();
			return writer.toString();
		} catch (IllegalArgumentException e) {
			throw new RuntimeException("Cannot create xml ", e);
		} catch (TransformerException ex) {
			throw new RuntimeException("Cannot create xml ", ex);
		}
	}
}
