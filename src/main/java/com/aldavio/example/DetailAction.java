/*
 * Builds a report from an .xls template and a named query in general.sql, and names the output
 * with the next value of the REPORT_SEQ sequence. Each call to createReport sets the Global
 * directories and the VN language, fills the PrintDate and ReporterName captions, applies the
 * dictionary language, creates the data source and writes the body with an empty listener. The
 * finally block runs finish whenever the report was constructed and then closes the connection,
 * even when a later step throws.
 */
package com.aldavio.example;

import com.aldavio.Global;
import com.aldavio.SimpleCellFormat;
import com.aldavio.SimpleExcelMach;
import com.aldavio.SimpleExcelMachListener;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;

import oracle.jdbc.OracleDriver;

public class DetailAction {

	SimpleExcelMach rpt = null;
	SimpleCellFormat scfFormat = null;

	public DetailAction() {

	}

	/**
	 * Tao bao cao
	 */
	public void createReport() throws Exception {
		Connection mcnMain = null;
		try {
			scfFormat = new SimpleCellFormat();
			Global.setTemplateDirectoryAsResource(false);
			Global.setResourceDirectory("resource/template/");
			Global.setDictionaryDirectory("resource/");
			Global.setLocalLanguage("VN");
			Global.setOutputDirectory("report/");

			mcnMain = getConnection();

			rpt = new SimpleExcelMach("DetailAction" + getSequenceValue(mcnMain, "REPORT_SEQ") + ".xls",
					"DetailAction.xls", "general.sql", "DetailAction", mcnMain);

			SimpleDateFormat fmt = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			String strCurDateTime = fmt.format(new Date());
			// The caption is the dictionary's ReportDate label followed by the time as
			// day/month/year hours:minutes:seconds.
			rpt.updateCaption("PrintDate", rpt.getDictionaryNode("ReportDate") + strCurDateTime);
			rpt.updateCaption("ReporterName", "Tran Minh Khoa");
			rpt.updateLanguage();
			
			rpt.createDataSource();

			rpt.addSimpleExcelMachListener(new SimpleExcelMachListener() {
				public void beforeWriteRow() {
				}

				public void afterWriteRow() {
				}
			});

			rpt.writeSimpleBody();

		}
		finally {
			if (rpt != null) {
				rpt.finish();
			}
			if (mcnMain != null) {
				mcnMain.close();
			}
		}
	}

	public static void main(String[] args) {
		DetailAction rpt = new DetailAction();
		try {
			rpt.createReport();
		}
		catch (Exception ex) {
			ex.printStackTrace();
			System.exit(1);
		}
		System.exit(0);
	}

	public Connection getConnection() throws Exception {
		Connection conn = null;

		//ORACLE
		DriverManager.registerDriver(new OracleDriver());
		// When the db.url system property is set, it replaces the default JDBC URL; the user and
		// password stay fixed.
		String strURL = System.getProperty("db.url", "jdbc:oracle:thin:@203.0.113.10:1521:sot");
		String strUser = "report_user";
		String strPassword = "<DB_PASSWORD>";
		conn = DriverManager.getConnection(strURL, strUser, strPassword);

		return conn;
	}

	/**
	 * Runs SELECT name.NEXTVAL FROM DUAL and returns the first column. On any failure it returns
	 * -1, so the output file is then named DetailAction-1.xls.
	 */
	public long getSequenceValue(Connection con, String strSequenceName) {
		String strSQL;
		long lngReturn;
		Statement stmt = null;
		ResultSet rs;

		strSQL = "SELECT " + strSequenceName + ".NEXTVAL FROM DUAL";
		try {
			stmt = con.createStatement();
			rs = stmt.executeQuery(strSQL);
			rs.next();
			lngReturn = rs.getLong(1);
			rs.close();
			stmt.close();
		}
		catch (Exception ex) {
			lngReturn = -1;
			// Closing the statement also closes its result set.
			try {
				if (stmt != null) {
					stmt.close();
				}
			}
			catch (Exception exClose) {
			}
		}
		return lngReturn;
	}

}
