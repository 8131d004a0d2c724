/*
 * Turns SQL text with <%name%> markers into positional "?" placeholders and records the marker
 * names upper-cased in order. Parameter lookups return 1-based positions, and a name used more
 * than once has several positions.
 */
package com.aldavio;

import java.util.ArrayList;
import java.util.Vector;

public class SQLCommand {
	
	private String mastrParam[]=new String[0];
	private String mstrSql="";
	
	public SQLCommand(String strSql){
		format(strSql);
	}
	
	/**
	 * For "a=<%x%> and b=<%X%>" the SQL becomes "a= ?  and b= ? " and the parameters are X and X.
	 */
	private void format(String strSql){
		int iPos1=strSql.indexOf("<%");
		int iPos2=strSql.indexOf("%>",iPos1+2);
		Vector vtParam=new Vector();
		
		mstrSql=strSql;
		// Stops when no "<%" remains or it has no closing "%>" after it, leaving an unclosed
		// marker in the SQL.
		while(iPos1>=0 && iPos2>0){
			// extract each <%name%> parameter and replace it
			// with a ? placeholder in the SQL
			String strParam=mstrSql.substring(iPos1+2,iPos2).toUpperCase();
			vtParam.addElement(strParam);
			mstrSql=mstrSql.substring(0,iPos1)+" ? "+mstrSql.substring(iPos2+2);
			iPos1=mstrSql.indexOf("<%");
			iPos2=mstrSql.indexOf("%>",iPos1+2);
		}
		
		if(vtParam.size()>0){
			// avoid error for size 0
			mastrParam=new String[vtParam.size()];
			for(int i=0;i<vtParam.size();i++){
				mastrParam[i]=vtParam.elementAt(i).toString();
			}			
		}
		
	}
	
	// parameter start with number 1
	public int[] getIndices(String strParam){
		ArrayList arParam=new ArrayList();
		// Upper-cased to match the stored names; with the X, X example above, "x" gives [1, 2],
		// and an absent name gives an empty array.
		strParam=strParam.toUpperCase();
		for(int i=0;i<mastrParam.length;i++){
			if(mastrParam[i].equals(strParam)){
				arParam.add(new Integer(i+1));
			}
		}
		int aiResult[]=new int[arParam.size()];
		for(int i=0;i<arParam.size();i++){
			aiResult[i]=((Integer)arParam.get(i));
		}
		return aiResult;
	}
	
	/**
	 * Returns only the first position of the name, or -1 when it does not occur.
	 */
	public int getIndex(String strParam){
		strParam=strParam.toUpperCase();
		for(int i=0;i<mastrParam.length;i++){
			if(mastrParam[i].equals(strParam)){
				return i+1;
			}
		}
		// parameter not found
		return -1;
	}
	
	public String[] getParams(){
		// Returns the internal array, which has length zero when the SQL had no markers.
		return mastrParam;
	}
	
	public String getSQL(){
		return mstrSql;
	}
	
}
