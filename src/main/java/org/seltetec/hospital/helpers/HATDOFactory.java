package org.seltetec.hospital.helpers;

import java.math.BigInteger;

import org.apache.log4j.Logger;
import org.seltetec.dataobjects.DOType;
import org.seltetec.dataobjects.SDOType;
import org.seltetec.dataobjects.SimpleDataObject;
import org.seltetec.util.DateHolder;
import org.seltetec.util.DateTimeHolder;

/**
 * This factory creates objects of DOType from Strings in the correct format.
 */
public class HATDOFactory
{
	static Logger log = Logger.getLogger(HATDOFactory.class.getName());
	static String sclass = "HATDOFactory";


	/**
	 * Convert a string from the file to the specified DOType format
	 * @param s String
	 * @param doT DOType
	 * @return Object (of DOType)
	 * @throws Exception
	 */
	public static Object createFromString(String s, DOType doT) throws Exception
	{
		String sFunction = sclass+".createFromString(): ";

		log.debug(sFunction+"Converting String to "+doT);

		// Null or empty input gives null for every type. The check runs before trim, so "   "
		// passes it and becomes "". That gives "" for STRING and a NumberFormatException for the
		// numeric types.
		if (s==null || s.length()<1)
		{
			return null;
		}

		// Surrounding blanks are removed, so " 42 " with INT32 gives Integer 42.
		String value = s.trim();

		// DOType strings functionality
		if (doT.equals(SDOType.STRING))
		{
			return createSTRING(value);
		}
		else if (doT.equals(SDOType.INT16))
		{
			return createINT16(value);
		}
		else if (doT.equals(SDOType.INT32))
		{
			return createINT32(value);
		}
		else if (doT.equals(SDOType.INT64))
		{
			return createINT64(value);
		}
		else if (doT.equals(SDOType.DOUBLE))
		{
			return createDOUBLE(value);
		}
		else if (doT.equals(SDOType.DATE))
		{
			return createDATE(value);
		}
		else if (doT.equals(SDOType.DATETIME))
		{
			return createDATETIME(value);
		}
		else if (doT.equals(SDOType.FLOAT))
		{
			return createFLOAT(value);
		}
		else if (doT.equals(SDOType.BOOLEAN))
		{
			return createBOOLEAN(value);
		}
		else if (doT.equals(SDOType.BIGINT))
		{
			return createBIGINT(value);
		}
		else if (doT.equals(SDOType.BIGFLOAT))
		{
			return createBIGFLOAT(value);
		}
		else if (doT.equals(SDOType.OPAQUE))
		{
			return createOPAQUE(value);
		}

		// Any DOType not listed above gives null rather than an error.
		return null;
	}


	// Functions to convert input data to specified formats
	/**
	 * Create a string from the given object
	 * @param value Object
	 * @return String
	 */
	public static String createSTRING(Object value)
	{
		return (value==null?null:new String(value+""));
	}


	/**
	 * Create a 16 bit short
	 * @param value Object
	 * @return Short
	 * @throws NumberFormatException
	 */
	public static Short createINT16(Object value) throws NumberFormatException
	{
		// Values outside -32768..32767 throw NumberFormatException; "40000" fails here, although
		// it parses as INT32.
		return (value==null?null:new Short(value+""));
	}


	/**
	 * Create a 32 bit int from the object
	 * @param value Object
	 * @return Integer
	 * @throws NumberFormatException
	 */
	public static Integer createINT32(Object value) throws NumberFormatException
	{
		return (value==null?null:new Integer(value+""));
	}


	/**
	 * Create a 64 bit int from the object
	 * @param value Object
	 * @return Long
	 * @throws NumberFormatException
	 */
	public static Long createINT64(Object value) throws NumberFormatException
	{
		return (value==null?null:new Long(value+""));
	}


	/**
	 * Create a Double object from the passed value
	 * @param value Object
	 * @return Double
	 * @throws NumberFormatException
	 */
	public static Double createDOUBLE(Object value) throws NumberFormatException
	{
		return (value==null?null:new Double(value+""));
	}


	/**
	 * Create a Float object from the given value
	 * @param value Object
	 * @return Float
	 * @throws NumberFormatException
	 */
	public static Float createFLOAT(Object value) throws NumberFormatException
	{
		// Out-of-range text parses to infinity rather than throwing; "1e39" gives Float infinity.
		return (value==null?null:new Float(value+""));
	}


	/**
	 * Create a Boolean Object from the given value
	 * @param value Object
	 * @return Boolean
	 */
	public static Boolean createBOOLEAN(Object value)
	{
		// Only "true", in any case, gives true. Anything else, such as "yes" or "1", gives false.
		return (value==null?null:new Boolean(value+""));
	}


	/**
	 * Create a BigInteger object from the given value
	 * @param value Object
	 * @return BigInteger
	 * @throws NumberFormatException
	 */
	public static BigInteger createBIGINT(Object value) throws NumberFormatException
	{
		return (value==null?null:new BigInteger(value+""));
	}


	/**
	 * Create a BigFloat object from the given value. This is really a big integer
	 * @param value Object
	 * @return BigInteger
	 * @throws NumberFormatException
	 */
	public static BigInteger createBIGFLOAT(Object value) throws NumberFormatException
	{
		// The value is parsed as a whole number, so "1.5" throws NumberFormatException.
		return (value==null?null:new BigInteger(value+""));
	}


	/**
	 * Create a date object from a string value. The string must be in the format specified
	 * by the DateHolder object.
	 * @param value Object
	 * @return DateHolder
	 * @throws Exception Thrown if unable to parse the string into the correct format.
	 */
	public static DateHolder createDATE(Object value) throws Exception
	{
		return (value==null?null:DateHolder.parseDate(value+""));
	}


	/**
	 * Create a DateTime object from a string value. The string must be in the format specified
	 * by the DateTimeHolder object.
	 * @param value Object
	 * @return DateTimeHolder
	 * @throws Exception Thrown if unable to parse the string into the correct format.
	 */
	public static DateTimeHolder createDATETIME(Object value) throws Exception
	{
		return (value==null?null:DateTimeHolder.parseDateTime(value+""));
	}


	/**
	 * Convert the given Object into a string and extract the bytes
	 * @param value Object
	 * @return byte[]
	 */
	public static byte[] createOPAQUE(Object value) throws Exception
	{
		// The bytes come from the platform's default character set, so non-ASCII text can differ
		// between machines.
		return (value==null?null:(value+"").getBytes());
	}


	/**
	 * Remove a named attribute from the DataObject and return the new DataObject.
	 * @param doInput The DataObject to modify
	 * @param sAttribToRemove The name of the attribute to remove
	 * @return New DataObject without the given attribute
	 * @throws java.lang.Exception
	 */
	public static SimpleDataObject removeAttribute(SimpleDataObject doInput, String sAttribToRemove) throws Exception
	{
		// A new object is built with the same type name, so doInput itself is not changed by this
		// method.
		SimpleDataObject doOutput = new SimpleDataObject(doInput.getType().getName());

		String atts[] = doInput.getType().getAttributeNames();

		for (int i=0; i<atts.length; i++)
		{
			String s = atts[i];

			if (!s.equals(sAttribToRemove))
			{
				// Each kept attribute is added with its original DOType, in the order given by
				// getAttributeNames.
				doOutput.addAttributeValue(s, doInput.getAttributeValue(s), doInput.getType().getAttribute(s).getType());
			}
		}

		return doOutput;
	}


	/**
	 * Remove a named attribute from an array of DataObjects.
	 * @param doInput SimpleDataObject[]
	 * @param sAttribToRemove String
	 * @return SimpleDataObject[]
	 * @throws Exception
	 */
	public static SimpleDataObject[] removeAttribute(SimpleDataObject[] doInput, String sAttribToRemove) throws Exception
	{
		// Output index i always holds the result for input index i. A null element throws
		// NullPointerException.
		SimpleDataObject doReturn[] = new SimpleDataObject[doInput.length];

		for (int i=0; i<doInput.length; i++)
		{
			doReturn[i] = removeAttribute(doInput[i], sAttribToRemove);
		}

		return doReturn;
	}


	/**
	 * Rename an attribute in a DataObject
	 * @param doInput The DataObject to modify
	 * @param sAttribToRename The name of the attribute to rename
	 * @param sNewName The name to change the attribute to
	 * @return The new DataObject with the renamed attribute
	 * @throws java.lang.Exception
	 */
	public static SimpleDataObject renameAttribute(SimpleDataObject doInput, String sAttribToRename, String sNewName) throws Exception
	{
		// Value and type are read first, because removeAttribute below drops them from the object.
		Object o = doInput.getAttributeValue(sAttribToRename);

		DOType t = doInput.getType().getAttribute(sAttribToRename).getType();

		doInput = removeAttribute(doInput, sAttribToRename);

		doInput.addAttributeValue(sNewName, o, t);

		return doInput;
	}


	/**
	 * Rename an attribute in an array of DataObjects
	 * @param sDOInput SimpleDataObject[]
	 * @param sAttribToRename String
	 * @param sNewName String
	 * @return SimpleDataObject[]
	 * @throws Exception
	 */
	public static SimpleDataObject[] renameAttribute(SimpleDataObject[] sDOInput, String sAttribToRename, String sNewName) throws Exception
	{
		SimpleDataObject doOutput[] = new SimpleDataObject[sDOInput.length];

		for (int i=0; i<sDOInput.length; i++)
		{
			doOutput[i] = renameAttribute(sDOInput[i], sAttribToRename, sNewName);
		}

		return doOutput;
	}


	/**
	 * Set the type for the attribute in the given DataObject
	 * @param doInput The DataObject to modify
	 * @param sAttribToModify The name of the attribute to modify the type for
	 * @param doType The DOType to set for the attribute
	 * @return The new DataObject with the attribute of the given type
	 * @throws java.lang.Exception
	 */
	public static SimpleDataObject setAttributeType(SimpleDataObject doInput, String sAttribToModify, DOType doType) throws Exception
	{
		// The attribute must currently hold a String or null; any other value type throws
		// ClassCastException.
		String s = (String) doInput.getAttributeValue(sAttribToModify);

		// A null or empty value becomes null under the new type, and unparsable text throws before
		// anything is removed.
		Object obj = HATDOFactory.createFromString(s, doType);

		doInput = removeAttribute(doInput, sAttribToModify);

		doInput.addAttributeValue(sAttribToModify, obj, doType);

		return doInput;
	}


	/**
	 * Set the type for the given attribute in the SimpleDataObject array
	 * @param doInput SimpleDataObject[]
	 * @param sAttribToModify String
	 * @param doType DOType
	 * @return SimpleDataObject[]
	 * @throws Exception
	 */
	public static SimpleDataObject[] setAttributeType(SimpleDataObject[] doInput, String sAttribToModify, DOType doType) throws Exception
	{
		// Each element is converted separately. An exception on one element abandons the whole
		// array, and no partial result is returned.
		SimpleDataObject doOutput[] = new SimpleDataObject[doInput.length];

		for (int i=0; i<doInput.length; i++)
		{
			doOutput[i] = setAttributeType(doInput[i], sAttribToModify, doType);
		}

		return doOutput;
	}
}
