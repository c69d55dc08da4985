/*
 * Renders a Div as a read-only, transparent HTML page inside a Swing editor pane. The Div is
 * wrapped in a body that has a fixed background logo, with an info line placed above the content.
 */
package net.dalmevik.replysizetest;

import javax.swing.JEditorPane;

import org.apache.ecs.html.Body;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.Html;

public class HTMLOutput extends JEditorPane {
	private static final String CONTENT_TYPE = "text/html";
	protected static final String LOGO_URL = "http://www.org.example/info/logo/logo-115x79.jpg";
	protected static final String INFO_URL = "http://info.example/replysizetest";
	
	protected HTMLOutput(Div content) {
		super(CONTENT_TYPE, generateContent(content));
		setEditable(false);
		setOpaque(false);
	}
	
	/**
	 * Static because it runs inside the super call, before the pane exists.
	 */
	private static String generateContent(Div content) {
		Body body = (Body) new Body().setStyle("font: Verdana;" + 
				"margin: 10px;" +
				"background: url(" + LOGO_URL + ") fixed no-repeat 475px 10px");
			body.addElement(new Div("For more information see: " + INFO_URL).setStyle("margin-bottom: 50px"));
			body.addElement(content);
        
		return new Html().addElement(body).toString();
	}
}
