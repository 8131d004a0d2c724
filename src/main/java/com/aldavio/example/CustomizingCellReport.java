/*
 * Writes CustomizingCellReport.xls like the basic example, but changes each written row through a
 * listener. After each row, the listener looks up the shop name for that row's shop_id with one
 * prepared statement. It writes the name into column F in the bordered, left-aligned body format
 * and recolours the cell at column index 1 by row parity. The finally block closes the statement
 * before the connection.
 */
package com.aldavio.example;

import com.aldavio.Global;
import com.aldavio.SimpleCellFormat;
import com.aldavio.SimpleExcelMach;
import com.aldavio.SimpleExcelMachListener;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;

import jxl.format.CellFormat;
import jxl.format.Colour;
import jxl.write.WritableCellFormat;

import oracle.jdbc.OracleDriver;

public class CustomizingCellReport {
	
	/**
	 * These are fields, not locals, so the anonymous listener below can read them after
	 * createReport assigns them.
	 */
	SimpleExcelMach rpt = null;
	PreparedStatement prmStmt = null;
	
	static {
		Global.setTemplateDirectoryAsResource(false);
		Global.setResourceDirectory("src/main/resources/com/aldavio/example/resources/");
		Global.setOutputDirectory("report/");
	}
	
	public void createReport(){
		Connection con = null;
		
		try{
			SimpleCellFormat scf = new SimpleCellFormat();
			
			con = getConnection();
			String strOutputFileName = "CustomizingCellReport.xls";
			rpt = new SimpleExcelMach(strOutputFileName, "CustomizingCellReport.xml", con);
			
			rpt.setParameter("p_FromDate", "01/07/2013");
			rpt.setParameter("p_ToDate", "20/07/2013");
			
			rpt.createDataSource();
			
			rpt.updateCaption("CreateDate", ""+new Date()); //Ghi ngay hien thoi ra report
			
			prmStmt = con.prepareStatement("select shop_name from shop where shop_id = ?");
			// The numeric index for column letter F is computed once outside the listener, so
			// every row reuses it.
			final int intColF = SimpleExcelMach.getColumn("F");
			
			rpt.addSimpleExcelMachListener(new SimpleExcelMachListener(){
				public void beforeWriteRow(){
					
				}
				
				public void afterWriteRow(){
					ResultSet rsData = null;
					try{
						int iRow = rpt.getCurrentRow();
						
						String strShopId = rpt.getFieldValue("shop_id");
						prmStmt.setString(1, strShopId);
						rsData = prmStmt.executeQuery();
						if(rsData.next()){
							rpt.writeLabel(intColF, iRow, rsData.getString(1), scf.STRING_DATA_BODY);
						}
						// The result set is closed per row because the same statement is run again
						// for the next row.
						rsData.close();
						
						// A new WritableCellFormat is copied from the existing one and changed, so
						// other cells sharing the original format keep their look.
						CellFormat cell = rpt.getSheet().getWritableCell(1, iRow).getCellFormat();
						WritableCellFormat wcell = new WritableCellFormat(cell);
						// Even rows get YELLOW2 and odd rows ICE_BLUE; for example, row 4 is
						// yellow and row 5 is blue.
						if(iRow % 2 == 0){
							wcell.setBackground(Colour.YELLOW2);  
						}else{
							wcell.setBackground(Colour.ICE_BLUE);  							
						}
						rpt.getSheet().getWritableCell(1, iRow).setCellFormat(wcell);
						
					}catch(Exception ex){
						// A failure on one row is printed, and writing carries on with the next
						// row.
						ex.printStackTrace();
					}
				}
			});
			
			rpt.writeSimpleBody();
			
			
			//Ghi ket qua vao file
			rpt.finish();
			
		}catch(Exception ex){
			throw new RuntimeException(ex);
		}finally{
			try{
				// The statement is closed before the connection that created it, and each is
				// skipped if it was never opened.
				if(prmStmt != null){prmStmt.close();}
				prmStmt = null;
				if(con != null){con.close();}
				con = null;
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
		CustomizingCellReport rpt = new CustomizingCellReport();
		try{
			rpt.createReport();
		}catch(Exception ex){
			ex.printStackTrace();
			System.exit(1);
		}
		System.exit(0);
	}
}
