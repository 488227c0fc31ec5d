/*
 * Common base type for the panels that getPanelSettingsClasses returns; it adds nothing to its
 * parent.
 */
package com.d2002.commandstationinterface;

import com.d2002.misc.IMethodInvocator;
import com.d2002.misc.swing2.properties.JPanelPropertiesBasic;

public abstract class JPanelSettings extends JPanelPropertiesBasic<IMethodInvocator> {
}
