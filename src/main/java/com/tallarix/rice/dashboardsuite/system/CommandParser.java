package com.tallarix.rice.dashboardsuite.system;

import com.tallarix.rice.dashboardsuite.system.xmljaxb.beans.ParamType;
import com.tallarix.rice.dashboardsuite.system.xmljaxb.beans.ResponseType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.MatchResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Collects the values of successive items into row maps keyed by parameter id; a row closes when
 * an id repeats.
 */
public class CommandParser {
	private static Logger log = LoggerFactory.getLogger(CommandParser.class);
	

	private ArrayList<Map<String, String>> results = new ArrayList<Map<String, String>>();
	private Map<String, String> currentItemMap = new HashMap<String, String>();
	private ResponseType responseType;
	private Map<String, String> indicators = new HashMap<String, String>();
	

	
	public CommandParser()  
	{	
		
		
	}
	
	public Map<String, String> getIndicators()
	{
		return indicators;

	}
	
	public void setResponseType(ResponseType responseType)
	{
		this.responseType=responseType;
	}
	
	/**
	 * Matches the given item against the parameters of the response type and stores
	 * the concatenated non-blank groups of the first match.
	 * 
	 * @param item the text to parse
	 * @param itemIndex the index of the item, compared against the parameter order
	 */
	public void addItem(String item, int itemIndex)
	{
		item = item.trim();
		
		
			
		// setResponseType must be called before the first item.
		for(Iterator<ParamType> iter = responseType.getParam().iterator(); iter.hasNext();)
		{
			ParamType param = iter.next();
			
			
// This assumes if you are specifying an order, that the order will be incremental across different <Param> elements.
			if(param.getOrder() != null && param.getOrder().intValue() != itemIndex)
			{
				continue;
			}
			
			try
			{
				
				String pattern = param.getValue();
				Scanner scan = new Scanner(item);
				// Horizon 0 searches the whole item; with no match, match() throws
				// IllegalStateException, which moves on to the next parameter.
				scan.findWithinHorizon( pattern, 0 );
				MatchResult result = scan.match();
				if(param.getValueIndicator()!=null) indicators.put(param.getId(), param.getValueIndicator());
				String values;
				values = "";
				// Blank groups are dropped and the rest are joined untrimmed, so groups "12", " ",
				// "ab" give "12ab".
				for (int j=1; j <= result.groupCount(); j++) if(result.group( j ).trim().length()>0) values += result.group( j );
				
				scan.close();
				// A repeated id closes the current row, so each id appears at most once per row.
				if(currentItemMap.containsKey(param.getId()))
				{
					results.add(currentItemMap);
					currentItemMap = new HashMap<String, String>();
				}
				currentItemMap.put(param.getId(), values );
				// Only the first matching parameter takes the item.
				break;
			}
			catch(IllegalStateException ie)
			{
				// No match for this pattern; try the next parameter.
			}
			catch(Exception ex)
			{
				log.error("\n*****************   ERROR   ****************\n{}\n********************************************",ex.getMessage());
			}
		}
	}
	
	public ArrayList<Map<String, String>> getResults()
	{
		if(!currentItemMap.isEmpty() && (results.isEmpty() || results.get(results.size() - 1) != currentItemMap))
		{
			results.add(currentItemMap);
		}
		return results;
	}
}
