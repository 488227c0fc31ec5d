/*
 * Parses one text reply from the command station into a property table per object id. unmarshall
 * turns the bytes into a string and swaps CR and LF for the literal tokens "<cr>" and "<nl>" so
 * that the whole reply can be matched as one line. It checks that the reply header belongs to the
 * given command and throws on a non-zero error code. It then stores each body line as properties
 * of its object. The getters and contains methods read that table afterwards, so they give results
 * only after a successful unmarshall.
 */
package com.d2002.esu.ecos;

import com.d2002.commandstationinterface.messages.AbstractMessageIncoming;
import com.d2002.commandstationinterface.messages.MessageException;
import com.d2002.misc.Misc;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ECOSAnswer extends AbstractMessageIncoming<ECOSCommand>
{
	/**
	 * Groups are: 1 the reply header, 2 the body lines, 3 the numeric error code and 4 the text in
	 * parentheses after it.
	 */
	static final Pattern pattern1 = Pattern.compile("<REPLY (.*)><cr><nl>(.*)<END (\\d+) \\((.*)\\)><cr><nl>");
	static final Pattern pattern2 = Pattern.compile("<cr><nl>");
	/**
	 * Matches an object id, an optional key and an optional bracketed value with optional quotes,
	 * e.g. `1 ProtocolVersion[0.2]` gives id 1, key ProtocolVersion and value 0.2.
	 */
	static final Pattern pattern3 = Pattern.compile("(\\d+)(?: (\\w+)(?:\\[(?:\"?)([^\"\\]]*)(?:\"?)\\])?)?");
	/**
	 * A value such as `3, 1` from `func[3, 1]` is split so that the key becomes "func3" with value
	 * "1".
	 */
	static final Pattern pattern4 = Pattern.compile("(\\d+), (\\d+)");
	
	/**
	 * Filled by unmarshall and kept for the life of this answer; insertion order is not kept by
	 * HashMap.
	 */
	private Map<Integer,Properties> propertyMap = new HashMap<Integer, Properties>();
	
	@Override
	public String unmarshall(ECOSCommand msg, int[] content) throws MessageException
	{
		String msg2Parse = new String(Misc.int2Byte(content)).replace("\n","<nl>").replace("\r","<cr>");
		Matcher matcher1 = pattern1.matcher(msg2Parse);
		if(matcher1.matches() && matcher1.groupCount()==4)
		{
			final int errorCode = Integer.valueOf(matcher1.group(3));
			// A reply whose header is not a prefix of the command text is not an answer to msg, so
			// null is returned instead.
			if( !msg.toString().startsWith(matcher1.group(1))) return null;
			if(errorCode!=0) throw new ECOSException(errorCode, matcher1.group(4));
			String res = "";
			if(matcher1.group(2).length()>0)
			{
				for(String line : pattern2.split(matcher1.group(2)))
				{
					Matcher matcher3 = pattern3.matcher(line);
					if(!matcher3.matches()) throw new MessageException(String.format("Unable to parse line [%s]", line));
					// A line holding only an id still creates an empty entry, so getObjectIDs
					// lists that object.
					if(matcher3.group(2) == null)
					{
						getProperties(Integer.valueOf(matcher3.group(1)));
						continue;
					}
					if(matcher3.group(3) == null)
					{
						getProperties(Integer.valueOf(matcher3.group(1))).setProperty(matcher3.group(2),"");
						continue;
					}
					Matcher matcher4 = pattern4.matcher(matcher3.group(3));
					if(matcher4.matches())
					{
						getProperties(Integer.valueOf(matcher3.group(1))).setProperty(matcher3.group(2)+matcher4.group(1), Misc.Nz(matcher4.group(2),""));
					}else{
						getProperties(Integer.valueOf(matcher3.group(1))).setProperty(matcher3.group(2), Misc.Nz(matcher3.group(3),""));
					}
				}
				// Builds "id:{props}," for each object and then appends the END text.
				for(Integer oid :this.propertyMap.keySet())
				{
					Properties props = getProperties(oid);
					res += oid + ":" + props.toString()+ ",";
				}
			}
			return res+matcher1.group(4);
		}
		return null;
	}
	
	/**
	 * Creates and stores an empty Properties on first access, so calling it adds the id to
	 * propertyMap.
	 */
	Properties getProperties(int objectID)
	{
		Properties props = propertyMap.get(objectID);
		if(props == null)
		{
			props = new Properties();
			this.propertyMap.put(objectID, props);
		}
		return props;
	}
	
	public String getData(int objectID, String key)
	{
		if(!contains(objectID,key)) return null;
		return getProperties(objectID).getProperty(key);
	}
	
	/**
	 * Returns -1 when the key is absent; a non-numeric value throws NumberFormatException.
	 */
	public int getDataInt(int objectID, String key)
	{
		if(!contains(objectID,key)) return -1;
		return Integer.valueOf(getProperties(objectID).getProperty(key));
	}
	
	/**
	 * Checks containsKey first so that an unknown id is not added by getProperties; true only if
	 * the object has at least one key.
	 */
	public boolean contains(int objectID)
	{
		if(!this.propertyMap.containsKey(objectID)) return false;
		if(getProperties(objectID).size()>0) return true;
		return false;
	}
	
	public boolean contains(int objectID, String key)
	{
		if(!this.propertyMap.containsKey(objectID)) return false;
		if(getProperties(objectID).getProperty(key)!=null) return true;
		return false;
	}
	
	public Integer[] getObjectIDs()
	{
		return this.propertyMap.keySet().toArray(new Integer[0]);
	}
	
	public String[] getObjectIDKeys(int objectID)
	{
		if(!contains(objectID)) return new String[0];
		return getProperties(objectID).keySet().toArray(new String[0]);
	}
}
