// Stand-in for the list-view framework: the account of the signed-in user.
package com.adventnet.client.util.web;

import com.adventnet.authentication.Credential;
import com.adventnet.authentication.util.AuthUtil;

public class WebClientUtil
{
	public static Long getAccountId()
	{
		Credential credential = AuthUtil.getUserCredential();
		return credential == null ? null : credential.getUserId();
	}
}
