/*
 * Builds a cai_request XML document and hands it to a CharactorProtocol to send. The constructor
 * creates the <cai_request version="1.0"> root. Each cai_command or addRenderXML call appends a
 * new CaiCommand under it in call order, which the caller fills before calling execute. toString
 * serializes the whole document, including the XML declaration.
 */
package de.dfki.charactor.v4235;

import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CaiRequest {
	private final DocumentBuilder documentBuilder;
	private final Document document;
	private final Element cai_request;
	private final CharactorProtocol cp;
	
	/**
	 * A parser setup failure is rethrown unchecked, so callers handle no checked exception.
	 */
	protected CaiRequest(CharactorProtocol cp) {
		try {
			this.cp = cp;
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
	 * sends the cai_request through the charactor protocol
	 */
	public void execute(){
		cp.send(this);
	}
	
	/**
	 * Applies aid, id and noResponse through CaiCommand's setters. An aid of -1 or a null id
	 * leaves those attributes out, while no_response is always written.
	 */
	public CaiCommand cai_command(String type, String id, int aid, boolean noResponse) {
		CaiCommand cmd = new CaiCommand(type, document, cai_request);
		cmd.setAid(aid);
		cmd.setId(id);
		cmd.setNoResponse(noResponse);
		
		return cmd;
	}

	/**
	 * Bare form that writes only the type text, with no attributes.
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
		// Creates a new TransformerFactory and Transformer on each call. With default settings the
		// output begins with an XML declaration, unlike CaiRequestGenerator.
		try {
			DOMSource domSource = new DOMSource(document);
			StringWriter writer = new StringWriter();
			StreamResult result = new StreamResult(writer);
			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer transformer = tf.newTransformer();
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
