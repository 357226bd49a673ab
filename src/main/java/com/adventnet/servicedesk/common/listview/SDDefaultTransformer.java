package com.adventnet.servicedesk.common.listview;

import com.adventnet.client.components.web.TransformerContext;

public class SDDefaultTransformer
{
	public void initCellRendering(TransformerContext context) throws Exception
	{
		throw new UnsupportedOperationException("[problem-list]");
	}

	public void renderCell(TransformerContext context) throws Exception
	{
		throw new UnsupportedOperationException("[problem-list]");
	}

	public void renderHeader(TransformerContext context)
	{
		throw new UnsupportedOperationException("[problem-list]");
	}

	protected boolean checkIfColumnRendererable(TransformerContext context) throws Exception
	{
		throw new UnsupportedOperationException("[problem-list]");
	}

	protected int getTrimLengthForScreenWidth(TransformerContext context) throws Exception
	{
		throw new UnsupportedOperationException("[problem-list]");
	}
}
