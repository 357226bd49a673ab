/*
 * An empty class with no fields or methods, so its instances carry no data.
 */
package com.manageengine.servicedesk.change.form;

public class ChangeConfigurationForm
{
}
