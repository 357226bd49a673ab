package com.adventnet.servicedesk.common.listview;

import com.adventnet.client.components.web.TransformerContext;

import java.util.HashMap;

// The default rendering of a list column from its configuration (ACColumnConfiguration: DISPLAYNAME, VISIBLE,
// LINK and LINKPARAMS, the row values the link takes).
public class SDDefaultTransformer
{
	private String link = null;
	private String[] linkParams = null;

	public void initCellRendering(TransformerContext context) throws Exception
	{
		link = (String)getConfiguration(context, "LINK");
		String params = (String)getConfiguration(context, "LINKPARAMS");
		linkParams = params == null ? new String[0] : params.split(",");
	}

	// VALUE is the cell's value; LINK is the configured link with the row's values: link?NAME=value&...
	public void renderCell(TransformerContext context) throws Exception
	{
		HashMap attributes = context.getRenderedAttributes();
		Object value = context.getPropertyValue();
		attributes.put("VALUE", value == null ? null : value.toString());
		if(link != null)
		{
			StringBuilder url = new StringBuilder(link).append('?');
			for(String param : linkParams)
			{
				url.append(param).append('=').append(context.getAssociatedPropertyValue(param)).append('&');
			}
			attributes.put("LINK", url.toString());
		}
	}

	public void renderHeader(TransformerContext context)
	{
		context.getRenderedAttributes().put("VALUE", getConfiguration(context, "DISPLAYNAME"));
	}

	protected boolean checkIfColumnRendererable(TransformerContext context) throws Exception
	{
		return !Boolean.FALSE.equals(getConfiguration(context, "VISIBLE"));
	}

	// Characters of a text cell: the screen width the page reports (session attribute screenWidth) over 16.
	protected int getTrimLengthForScreenWidth(TransformerContext context) throws Exception
	{
		Object width = context.getRequest().getSession().getAttribute("screenWidth");
		return (width == null ? 1024 : Integer.parseInt(width.toString())) / 16;
	}

	private Object getConfiguration(TransformerContext context, String column)
	{
		return context.getColumnConfiguration().getRow("ACColumnConfiguration").get(column);
	}
}
