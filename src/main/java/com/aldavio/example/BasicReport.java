/*
 * Builds a spreadsheet report from the BasicReport.xml definition over an Oracle connection and
 * writes it as BasicReport.xls. The static block sets the shared Global template, resource and
 * output directories once, when the class loads and before any report runs. createReport then
 * opens the connection, sets the two date parameters, creates the data source, puts the current
 * time into the CreateDate caption, writes the body and finishes. Any failure is rethrown
 * unchecked, and main turns it into exit status 1.
 */
package com.aldavio.example;

import com.aldavio.Global;
import com.aldavio.SimpleExcelMach;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Date;

import oracle.jdbc.OracleDriver;

public class BasicReport {
	
	static {
		Global.setTemplateDirectoryAsResource(false);
		Global.setResourceDirectory("src/main/resources/com/aldavio/example/resources/");
		Global.setOutputDirectory("report/");
	}
	/**
	 * Tao bao cao don gian
	 */
	public void createReport(){
		SimpleExcelMach rpt = null;
		Connection con = null;
		
		try{
			con = getConnection();
			String strOutputFileName = "BasicReport.xls";
			rpt = new SimpleExcelMach(strOutputFileName, "BasicReport.xml", con);
			
			rpt.setParameter("p_FromDate", "01/07/2013");
			rpt.setParameter("p_ToDate", "20/07/2013");
			
			rpt.createDataSource();
			
			rpt.updateCaption("CreateDate", ""+new Date()); //Ghi ngay hien thoi ra report
			
			rpt.writeSimpleBody();
			
			//Ghi ket qua vao file
			rpt.finish();
			
		}catch(Exception ex){
			// Wrapping keeps createReport free of checked exceptions, and main still catches the
			// result.
			throw new RuntimeException(ex);
		}finally{
			try{
				con.close();
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
	}

	public Connection getConnection() throws Exception {
		Connection conn = null;

		//ORACLE
		DriverManager.registerDriver(new OracleDriver());
		String strURL = System.getProperty("db.url", "jdbc:oracle:thin:@127.0.0.1:1521:sm");
		String strUser = "test";
		String strPassword = "<DB_PASSWORD>";
	    conn = DriverManager.getConnection(strURL, strUser, strPassword);
	    
	    return conn;
	}

	public static void main(String[] args){
		BasicReport rpt = new BasicReport();
		try{
			rpt.createReport();
		}catch(Exception ex){
			ex.printStackTrace();
			System.exit(1);
		}
		// Exits the JVM with status 0 once the report is written.
		System.exit(0);
	}
}
