/*
 * Static helpers that read a text stream into one string and turn nested Map and List values into
 * org.json objects and arrays by walking them recursively.
 */
package com.teldavo.apicall.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtils
{
	public static boolean isEmpty(String data)
	{
		return (data == null || data.trim().length() == 0) ;
	}

	public static String convertStreamToString(InputStream is) throws IOException
	{
		if (is == null)
			return null ;

		StringBuilder sb = new StringBuilder() ;
		String line ;
		BufferedReader r = new BufferedReader(new InputStreamReader(
									is), 1024) ;
		// readLine strips line endings and nothing is added back, so "a\nb" comes out as "ab"; the
		// reader is left open, so closing the stream stays with the caller.
		while ((line = r.readLine()) != null)
			sb.append(line) ;
		return sb.toString() ;
	}

	public static Object convertToJSON(Object object) throws JSONException
	{
		Object finalObj ;

		if (object instanceof Map)
		{
			Map obj = ( Map )object ;
			JSONObject jsonObject = new JSONObject() ;
			// Keys of any type become JSON names through toString.
			for (Object key : obj.keySet())
			{
				Object mapObj = obj.get(key) ;
				// One null value in a map makes its conversion return null, so a nested map that
				// holds one is left out of the map above it.
				if (mapObj != null)
				{
					if (mapObj instanceof Map)
						jsonObject.put(key.toString(),convertToJSON(mapObj)) ;
					else if (mapObj instanceof List)
						jsonObject.put(key.toString(),convertToJSON(mapObj)) ;
					else
						jsonObject.put(key.toString(),mapObj) ;
				}
				else
					return null ;
			}

			finalObj = jsonObject ;
		}
		else if (object instanceof List)
		{
			List obj = ( List )object ;
			JSONArray jsonArray = new JSONArray() ;
			// Each element is converted recursively, so a null element, or a nested map holding a
			// null, goes into the array as null rather than being dropped.
			for (int i = 0 ; i < obj.size() ; i++)
			{
				Object listObj = obj.get(i) ;
				jsonArray.put(convertToJSON(listObj)) ;
			}

			finalObj = jsonArray ;
		}
		else
			finalObj = object ;

		return finalObj ;
	}
}
