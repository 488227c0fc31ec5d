/*
 * Keeps a static, process-wide list of interface classes in registration order.
 */
package com.d2002.commandstationinterface;

import java.util.ArrayList;
import java.util.List;

public class CommandStationInterfaceManager {

	/* ****************************************************************************** */
	/* ATTRIBUTS */
	/* ****************************************************************************** */
	private static List<Class<? extends AbstractCommandStationInterface>> classList = new ArrayList<Class<? extends AbstractCommandStationInterface>>();

	/* ****************************************************************************** */
	/* METHODES PUBLIQUES STATIQUES */
	/* ****************************************************************************** */
	/**
	 * @param clazz
	 */
	public static void registerCommandStationInterfaceClass(Class<? extends AbstractCommandStationInterface> clazz) {
		// There is no duplicate check, so a class registered twice appears twice.
		classList.add(clazz);
	}

	/**
	 * @return les classes enregistrées
	 */
	public static Class<? extends AbstractCommandStationInterface>[] getRegisteredCommandStationInterfaceClass() {
		// Returns a new array in registration order, or an empty array when nothing has been
		// registered.
		return classList.toArray(new Class[] {});
	}
}
