/*
 * A singleton wrapper over the OWASP Java Encoder: one method escapes text for use inside an HTML
 * attribute value, the other for HTML element content.
 */
package com.manageengine.servicedesk.security;

import org.owasp.encoder.Encode;

public class XSSEncoder
{
	private static XSSEncoder instance = null;

	public static synchronized XSSEncoder getInstance()
	{
		if(instance == null)
		{
			instance = new XSSEncoder();
		}
		return instance;
	}

	public String encodeHTMLAttribute(String text)
	{
		return Encode.forHtmlAttribute(text);
	}

	public String encodeHTML(String text)
	{
		return Encode.forHtml(text);
	}
}
