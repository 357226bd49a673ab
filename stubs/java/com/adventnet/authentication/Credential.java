// Stand-in for the sign-in service: the signed-in user and the names of their roles.
package com.adventnet.authentication;

import java.util.List;

public class Credential
{
	private Long userId;
	private List roles;

	public Credential(Long userId, List roles)
	{
		this.userId = userId;
		this.roles = roles;
	}

	public Long getUserId()
	{
		return userId;
	}

	public List getRoles()
	{
		return roles;
	}
}
