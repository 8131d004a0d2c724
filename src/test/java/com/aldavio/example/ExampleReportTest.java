/*
 * Runs each example report class end to end and checks the .xls it writes. The database URL
 * reaches the examples through the db.url system property, which is set once for the class and
 * swapped in one test to force a connection failure. Global's directories are reset before each
 * test because they are static and shared with other tests. run deletes the old output, runs the
 * job and reopens the file. It fails if any cell still starts with a template marker, so every
 * test also proves that no marker is left in the output.
 */
package com.aldavio.example;

import static org.junit.Assert.*;

import com.aldavio.Global;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.sql.SQLException;

import jxl.Cell;
import jxl.CellType;
import jxl.NumberFormulaCell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.format.Colour;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs each example through its own createReport() against the stand-in database and reads the
 * written .xls back.
 */
public class ExampleReportTest {
	
	/**
	 * This is the same in-memory H2 database and seed script that SimpleExcelMachTest uses.
	 */
	static final String DB_URL = "jdbc:h2:mem:sm;MODE=Oracle;INIT=RUNSCRIPT FROM 'stubs/sm.sql'";
	
	@BeforeClass
	public static void setUpClass(){
		System.setProperty("db.url", DB_URL);
		new File("report").mkdirs();
	}
	
	/** The examples set Global once, when their class loads; another test may have changed it. */
	@Before
	public void setUp(){
		// Here templates are read as plain files from the source tree rather than from the
		// classpath.
		Global.setTemplateDirectoryAsResource(false);
		Global.setResourceDirectory("src/main/resources/com/aldavio/example/resources/");
		Global.setOutputDirectory("report/");
	}
	
	static Sheet run(Runnable job, String strFile) throws Exception{
		File file = new File("report/" + strFile);
		// Deleting first means a report left by an earlier run cannot pass the checks when the job
		// writes nothing.
		file.delete();
		job.run();
		Sheet sheet = Workbook.getWorkbook(file).getSheet(0);
		for(int iRow = 0; iRow < sheet.getRows(); iRow++){
			for(Cell cell : sheet.getRow(iRow)){
				// A cell starting with $, &, + or # is a caption, field, sum or dictionary key
				// that was not replaced.
				assertFalse(cell.getContents(), cell.getContents().matches("[$&+#].*"));
			}
		}
		return sheet;
	}
	
	/** Upper group rows above each shop's sales, typed cells, template rows kept below. */
	static void assertBasicReport(Sheet sheet){
		assertFalse(sheet.getCell(1, 1).getContents().isEmpty());
		// Shop 5 has an empty product name, which is written as an empty label rather than
		// skipped.
		String[][] astrExpected = {{"Shop:", "Ha Noi"}, {"1", "Pen"}, {"2", "Notebook"}, {"10", "Folder"},
				{"Shop:", "Da Nang"}, {"4", "Pencil"}, {"5", ""}, {"11", "Crayons"},
				{"Shop:", "Sai Gon"}, {"7", "Marker"}, {"8", "Stapler"}};
		for(int i = 0; i < astrExpected.length; i++){
			assertEquals(astrExpected[i][0], sheet.getCell(0, 3 + i).getContents());
			assertEquals(astrExpected[i][1], sheet.getCell(1, 3 + i).getContents());
		}
		// Numeric and date columns come out as typed cells rather than labels, chosen by
		// getFieldFormat.
		assertEquals(CellType.NUMBER, sheet.getCell(2, 4).getType());
		assertEquals(CellType.NUMBER, sheet.getCell(3, 4).getType());
		assertEquals(CellType.DATE, sheet.getCell(4, 4).getType());
		assertEquals("01/07/2013", sheet.getCell(4, 4).getContents());
		// Index 14 is the empty row after the last detail, and the template's trailing rows follow
		// it, ending the sheet at 17 rows.
		assertEquals("", sheet.getCell(0, 14).getContents());
		assertEquals("End of report", sheet.getCell(0, 16).getContents());
		assertEquals(17, sheet.getRows());
	}
	
	@Test
	public void basicReport() throws Exception{
		assertBasicReport(run(() -> new BasicReport().createReport(), "BasicReport.xls"));
	}
	
	@Test
	public void basicReportFromClasspath() throws Exception{
		// Constructing the report first lets the class's own Global setup run before the test
		// switches it to classpath loading.
		BasicReport rpt = new BasicReport();
		Global.setTemplateDirectoryAsResource(true);
		Global.setResourceDirectory("com/aldavio/example/resources/");
		assertBasicReport(run(() -> rpt.createReport(), "BasicReport.xls"));
	}
	
	@Test
	public void customizingCellReport() throws Exception{
		Sheet sheet = run(() -> new CustomizingCellReport().createReport(), "CustomizingCellReport.xls");
		String[] astrShop = {"Ha Noi", "Ha Noi", "Da Nang", "Da Nang", "Sai Gon", "Sai Gon", "Ha Noi", "Da Nang"};
		for(int i = 0; i < astrShop.length; i++){
			int iRow = 3 + i;
			assertEquals(astrShop[i], sheet.getCell(5, iRow).getContents());
			// Backgrounds alternate by row index: even indices are yellow and odd ones ice blue.
			assertEquals(iRow % 2 == 0 ? Colour.YELLOW2 : Colour.ICE_BLUE,
					sheet.getCell(1, iRow).getCellFormat().getBackgroundColour());
		}
		assertEquals("", sheet.getCell(5, 11).getContents());
	}
	
	/** Detail formulas on their own row, bottom groups whose sums restart, bottom grand total. */
	@Test
	public void formularReport() throws Exception{
		Sheet sheet = run(() -> new FormularReport().createReport(), "FormularReport.xls");
		// The detail formula's own row was stored as $Row and rewritten for each row, so the last
		// detail at index 12 reads $13.
		assertEquals("C$4*D$4", ((NumberFormulaCell)sheet.getCell(4, 3)).getFormula());
		assertEquals("C$13*D$13", ((NumberFormulaCell)sheet.getCell(4, 12)).getFormula());
		// Bottom groups sit below their shop's rows and their sums restart for each shop. The
		// grand total comes last: 23+26+4=53 and 53.25+30.60+24.30=108.15.
		String[][] astrGroup = {{"6", "Ha Noi", "23", "53.25"}, {"10", "Da Nang", "26", "30.60"},
				{"13", "Sai Gon", "4", "24.30"}, {"14", "Grand total", "53", "108.15"}};
		for(String[] astrRow : astrGroup){
			int iRow = Integer.parseInt(astrRow[0]);
			assertEquals(astrRow[1], sheet.getCell(0, iRow).getContents());
			assertEquals(astrRow[2], sheet.getCell(2, iRow).getContents());
			assertEquals(astrRow[3], sheet.getCell(4, iRow).getContents());
		}
		assertEquals("E11/C11", ((NumberFormulaCell)sheet.getCell(5, 10)).getFormula());
		assertEquals("End of report", sheet.getCell(0, 17).getContents());
	}
	
	/** A failed connection reaches the caller, so that main exits with an error status. */
	@Test
	public void connectionFailureReachesCaller(){
		// An unknown JDBC URL makes the connection fail. The finally block restores the URL so
		// that later tests still connect.
		System.setProperty("db.url", "jdbc:none:x");
		try{
			// Three examples wrap the failure in a RuntimeException, while DetailAction lets the
			// SQLException through.
			assertThrows(RuntimeException.class, () -> new BasicReport().createReport());
			assertThrows(RuntimeException.class, () -> new CustomizingCellReport().createReport());
			assertThrows(RuntimeException.class, () -> new FormularReport().createReport());
			assertThrows(SQLException.class, () -> new DetailAction().createReport());
		}finally{
			System.setProperty("db.url", DB_URL);
		}
	}
	
	@Test
	public void detailAction() throws Exception{
		PrintStream psErr = System.err;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// System.err is captured to check that the report prints nothing there. It is restored in
		// finally even when run fails.
		System.setErr(new PrintStream(baos, true));
		Sheet sheet;
		try{
			// run takes a Runnable, so the checked exception from createReport is wrapped to get
			// it out of the lambda.
			sheet = run(() -> {
				try{
					new DetailAction().createReport();
				}catch(Exception ex){
					throw new RuntimeException(ex);
				}
			}, "DetailAction1.xls");
		}finally{
			System.setErr(psErr);
		}
		assertEquals("", baos.toString());
		assertEquals("BÁO CÁO CHI TIẾT BÁN HÀNG", sheet.getCell(0, 0).getContents());
		// The print date is the time of the run, so only its dd/MM/yyyy HH:mm:ss shape is checked.
		assertTrue(sheet.getCell(0, 1).getContents().matches("Ngày in: \\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d"));
		assertEquals("Tran Minh Khoa", sheet.getCell(1, 2).getContents());
		assertEquals("Cửa hàng", sheet.getCell(1, 3).getContents());
		// The first column numbers the 12 detail rows 1 to 12, starting at index 4.
		for(int i = 1; i <= 12; i++){
			assertEquals(String.valueOf(i), sheet.getCell(0, 3 + i).getContents());
		}
		assertEquals("Sai Gon", sheet.getCell(1, 15).getContents());
	}
}
