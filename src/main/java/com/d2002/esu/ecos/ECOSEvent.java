package com.d2002.esu.ecos;

import com.d2002.commandstationinterface.messages.AbstractMessageIncoming;
import com.d2002.commandstationinterface.messages.AbstractMessageOutgoing;
import com.d2002.commandstationinterface.messages.MessageException;
import com.d2002.misc.Misc;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Event class for the ESU ECOS CSI.
 */

public class ECOSEvent extends AbstractMessageIncoming {
	/**
	 * Matches a whole reply: the header object id, the body lines, then the END code and status
	 * text, e.g. "<EVENT 1000>\r\n1000 speed[12]\r\n<END 0 (OK)>\r\n".
	 */
	final static Pattern pattern1 = Pattern.compile("<EVENT (.*)><cr><nl>(.*)<END (\\d+) \\((\\w+)\\)><cr><nl>"); //$NON-NLS-1$
	final static Pattern pattern2 = Pattern.compile("<cr><nl>"); //$NON-NLS-1$
	/**
	 * A body line is an object id, an optional key and an optional bracketed value with its
	 * surrounding quotes dropped. A value holding a quote or a closing bracket makes the line
	 * fail.
	 */
	final static Pattern pattern3 = Pattern.compile("(\\d+)(?: (\\w+)(?:\\[(?:\"?)([^\"\\]]*)(?:\"?)\\])?)?"); //$NON-NLS-1$
	/**
	 * A value of the form "a, b" is stored under key+a with value b, e.g. func[3, 1] stores
	 * func3=1.
	 */
	final static Pattern pattern4 = Pattern.compile("(\\d+), (\\d+)"); //$NON-NLS-1$

	private Map<Integer, Properties> propertyMap = new HashMap<Integer, Properties>();

	private int objectID = 0;

	@Override
	public String unmarshall(AbstractMessageOutgoing command, int[] bytes) throws MessageException {
		// Line breaks become literal tokens because '.' in the patterns does not match line
		// terminators by default.
		String msg = new String(Misc.int2Byte(bytes)).replace("\n", "<nl>").replace("\r", "<cr>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		Matcher eventMatcher = pattern1.matcher(msg);
		if (eventMatcher.matches() && eventMatcher.groupCount() == 4) {
			// error or not
			int errorCode = Integer.valueOf(eventMatcher.group(3));
			// A nonzero END code throws "status[code]" before any body line is parsed.
			if (errorCode != 0) {
				throw new MessageException(String.format("%s[%d]", eventMatcher.group(4), errorCode)); //$NON-NLS-1$
			}
			objectID = Integer.valueOf(eventMatcher.group(1));
			String res = "";
			if (eventMatcher.group(2).length() > 0) {
				for (String line : pattern2.split(eventMatcher.group(2))) {
					Matcher lineMatcher = pattern3.matcher(line);
					if (!lineMatcher.matches())
						throw new MessageException(String.format("Unable to parse line [%s]", line)); //$NON-NLS-1$
					// A bare id still registers the object, with empty properties.
					if (lineMatcher.group(2) == null) {
						getProperties(Integer.valueOf(lineMatcher.group(1)));
					} else
						if (lineMatcher.group(3) == null) {
							// A key without brackets is stored with an empty value.
							getProperties(Integer.valueOf(lineMatcher.group(1))).setProperty(lineMatcher.group(2), ""); //$NON-NLS-1$
						} else {
							Matcher valueMatcher = pattern4.matcher(lineMatcher.group(3));
							if (valueMatcher.matches()) {
								getProperties(Integer.valueOf(lineMatcher.group(1))).setProperty(lineMatcher.group(2) + valueMatcher.group(1), Misc.Nz(valueMatcher.group(2), "")); //$NON-NLS-1$
							} else {
								getProperties(Integer.valueOf(lineMatcher.group(1))).setProperty(lineMatcher.group(2), Misc.Nz(lineMatcher.group(3), "")); //$NON-NLS-1$
							}
						}
				}
				for (Integer oid : propertyMap.keySet()) {
					Properties props = getProperties(oid);
					// Builds a summary such as "1000:{speed=12}," for the returned description.
					res += oid + ":" + props.toString() + ","; //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			return String.format("EVENT %d %s %s", objectID, res, eventMatcher.group(4)); //$NON-NLS-1$
		} else
			return null;
	}

	/**
	 * @return the id to handle while executing the command.
	 */
	public int getObjectID() {
		return objectID;
	}

	/**
	 * Method to get an object's properties.
	 * 
	 * @param objectID
	 * @return object's {@link Properties}
	 */
	Properties getProperties(int objectID) {
		Properties props = propertyMap.get(objectID);
		if (props == null) {
			props = new Properties();
			propertyMap.put(objectID, props);
		}
		return props;
	}

	/**
	 * Method to get an object's property.
	 * 
	 * @param objectID
	 * @param key of the object's property.
	 * @return object's property value, or null if the key hasn't been found.
	 */
	public String getData(int objectID, String key) {
		if (!contains(objectID, key))
			return null;
		return getProperties(objectID).getProperty(key);
	}

	/**
	 * Method to get an object's property.
	 * 
	 * @param objectID
	 * @param key of the object's property.
	 * @return object's property value, or -1 if the key hasn't been found.
	 */
	public int getDataInt(int objectID, String key) {
		if (!contains(objectID, key))
			return -1;
		// An empty stored value, as left by a bare key, makes Integer.valueOf throw
		// NumberFormatException.
		return Integer.valueOf(getProperties(objectID).getProperty(key));
	}

	/**
	 * Method to check if data responsed contains some properties or not.
	 * 
	 * @param objectID
	 * @return bool present or not
	 */
	public boolean contains(int objectID) {
		if (propertyMap.containsKey(objectID)) {
			// The size is checked because bare id lines leave empty Properties behind.
			if (getProperties(objectID).size() > 0)
				return true;
			else
				return false;
		} else
			return false;
	}

	/**
	 * Method to check if data responsed contains a property or not.
	 * 
	 * @param objectID
	 * @param key of the object's property.
	 * @return bool present or not
	 */
	public boolean contains(int objectID, String key) {
		// The containsKey guard keeps getProperties from inserting an entry for an unknown id.
		if (propertyMap.containsKey(objectID)) {
			if (getProperties(objectID).getProperty(key) != null)
				return true;
			else
				return false;
		} else
			return false;
	}

	/**
	 * Method to get the objects'ids of the message's data.
	 * 
	 * @return array of objects'ids found in the message's data.
	 */
	public Integer[] getObjectIDs() {
		return propertyMap.keySet().toArray(new Integer[0]);
	}

	/**
	 * Method to get the object properties'keys of the message's data.
	 * 
	 * @param objectID
	 * @return array of keys found in the message's data of the given object.
	 */
	public String[] getObjectIDKeys(int objectID) {
		if (!contains(objectID))
			return new String[0];
		return getProperties(objectID).keySet().toArray(new String[0]);
	}
}
