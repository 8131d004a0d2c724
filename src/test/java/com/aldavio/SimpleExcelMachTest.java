/*
 * Tests SimpleExcelMach and SQLCommand end to end. Each report test builds a report from an XML
 * definition loaded off the classpath, binds the date parameter and runs the query against an
 * in-memory H2 database seeded by a SQL script. It then writes the body, calls finish and reads
 * the written .xls back with jxl. setUp runs before every test because Global holds static paths
 * that other test classes change too. The marker and column-letter tests touch neither the
 * database nor Global.
 */
package com.aldavio;

import static org.junit.Assert.*;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;

import jxl.NumberFormulaCell;
import jxl.Sheet;
import jxl.Workbook;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SimpleExcelMachTest {
	
	Connection con;
	
	@Before
	public void setUp() throws Exception{
		// INIT makes H2 run the seed script when the connection opens, so every test gets the
		// script's rows.
		con = DriverManager.getConnection("jdbc:h2:mem:sm;MODE=Oracle;INIT=RUNSCRIPT FROM 'stubs/sm.sql'", "test", "");
		new File("report").mkdirs();
		// Templates and definitions are read from the classpath under this prefix. Reports go to
		// report/, which is created above so that createWorkbook can open its output file there.
		Global.setTemplateDirectoryAsResource(true);
		Global.setResourceDirectory("com/aldavio/example/resources/");
		Global.setOutputDirectory("report/");
	}
	
	@After
	public void tearDown() throws Exception{
		con.close();
	}
	
	@Test
	public void sqlMarkersAndRepeatedNames(){
		// Markers match by name without regard to case, and each becomes a padded '?'. So id and
		// Id share indices 1 and 3, and x gets 2. An unclosed <% stays as text and binds nothing.
		SQLCommand cmd = new SQLCommand("a=<%id%> and b=<%x%> and c=<%Id%> and d=<%open");
		assertEquals("a= ?  and b= ?  and c= ?  and d=<%open", cmd.getSQL());
		assertArrayEquals(new int[]{1, 3}, cmd.getIndices("iD"));
		assertArrayEquals(new int[]{2}, cmd.getIndices("X"));
		assertEquals(0, cmd.getIndices("open").length);
		// A %> that comes before any <% does not end a marker.
		cmd = new SQLCommand("select '%>' from t where a=<%a%> and b=<%b%>");
		assertEquals("select '%>' from t where a= ?  and b= ? ", cmd.getSQL());
	}
	
	@Test
	public void columnLetters(){
		// Letters count in base 26 with A as 1, then one is taken off. So F is 6-1=5 and AA is
		// 1*26+1-1=26. Lower case is upper-cased first, so ab is 27.
		assertEquals(0, SimpleExcelMach.getColumn("A"));
		assertEquals(5, SimpleExcelMach.getColumn("F"));
		assertEquals(25, SimpleExcelMach.getColumn("Z"));
		assertEquals(26, SimpleExcelMach.getColumn("AA"));
		assertEquals(27, SimpleExcelMach.getColumn("ab"));
	}
	
	/** Formats from the column types, values by case-insensitive names, dates as text. */
	@Test
	public void fieldFormatsAndValues() throws Exception{
		SimpleExcelMach rpt = new SimpleExcelMach("Fields.xls", "BasicReport.xml", con);
		// setParameter upper-cases names and SQLCommand matches without case, so both spellings
		// bind.
		rpt.setParameter("P_FROMDATE", "10/07/2013");
		rpt.setParameter("p_todate", "10/07/2013");
		rpt.createDataSource();
		// The format comes from the result set metadata, so it can be read before the first row is
		// fetched.
		assertEquals("INTEGER", rpt.getFieldFormat("quantity"));
		assertEquals("DOUBLE", rpt.getFieldFormat("PRICE"));
		assertEquals("DATE", rpt.getFieldFormat("sale_date"));
		assertEquals("STRING", rpt.getFieldFormat("shop_name"));
		rpt.writeSimpleBody();
		rpt.finish();
		Sheet sheet = Workbook.getWorkbook(new File("report/Fields.xls")).getSheet(0);
		assertEquals("Da Nang", sheet.getCell(1, 3).getContents());
		assertEquals("5", sheet.getCell(0, 4).getContents());
		// An empty field becomes an empty label whatever its column type, because writeDetail
		// tests for "" before the format.
		assertEquals("", sheet.getCell(1, 4).getContents());
		assertEquals("10/07/2013", sheet.getCell(4, 4).getContents());
		// Row 5 stays empty: the pass after the last record writes nothing into it.
		assertEquals("", sheet.getCell(0, 5).getContents());
	}
	
	/** An upper total above upper groups, each in the rows reserved for it, with its own sums. */
	@Test
	public void upperTotalAndGroups() throws Exception{
		// The grand total row comes first, then each shop's group row with its own sums. For
		// example, Ha Noi's quantities in column C are 10+5+8=23.
		Sheet sheet = write("UpperTotal.xls", "UpperTotal.xml", "01/07/2013");
		String[][] astrRow = {{"Grand total", "53", "108.15"}, {"Ha Noi", "23", "53.25"}, {"1", "10", "15"},
				{"2", "5", "16.25"}, {"10", "8", "22"}, {"Da Nang", "26", "30.60"}, {"4", "20", "10"}};
		for(int i = 0; i < astrRow.length; i++){
			assertEquals(astrRow[i][0], sheet.getCell(0, 3 + i).getContents());
			assertEquals(astrRow[i][1], sheet.getCell(2, 3 + i).getContents());
		}
		assertEquals("108.15", sheet.getCell(4, 3).getContents());
		// Row index 4 is the Ha Noi group row, Excel row 5, so the band's formula must name the
		// row it lands on.
		assertEquals("E5/C5", ((NumberFormulaCell)sheet.getCell(5, 4)).getFormula());
		assertEquals("Sai Gon", sheet.getCell(0, 12).getContents());
		assertEquals("End of report", sheet.getCell(0, 17).getContents());
	}
	
	/** No record: no group or total row is written. */
	@Test
	public void emptySource() throws Exception{
		// With no record the loop never runs and blnHasData stays false, so the closing groups and
		// totals are skipped. Only the empty row remains at index 3, with the footer moved up to
		// 5.
		Sheet sheet = write("Empty.xls", "UpperTotal.xml", "01/01/2020");
		assertEquals("", sheet.getCell(0, 3).getContents());
		assertEquals("End of report", sheet.getCell(0, 5).getContents());
	}
	
	/** A formula on each row of a two-row group names its own row. */
	@Test
	public void formulasInTallGroup() throws Exception{
		Sheet sheet = write("TallGroup.xls", "TallGroup.xml", "01/07/2013");
		// Each row of the two-row band keeps its own offset: indices 6 and 7 are Excel rows 7 and
		// 8.
		assertEquals("E7/C7", ((NumberFormulaCell)sheet.getCell(5, 6)).getFormula());
		assertEquals("E8/C8", ((NumberFormulaCell)sheet.getCell(5, 7)).getFormula());
	}
	
	/**
	 * Calls run in the order a report needs: parameters, then createDataSource before
	 * writeSimpleBody, then finish, which writes and closes the file so that it can be read back.
	 */
	Sheet write(String strFile, String strXml, String strDate) throws Exception{
		SimpleExcelMach rpt = new SimpleExcelMach(strFile, strXml, con);
		rpt.setParameter("p_Date", strDate);
		rpt.createDataSource();
		rpt.writeSimpleBody();
		rpt.finish();
		return Workbook.getWorkbook(new File("report/" + strFile)).getSheet(0);
	}
}
