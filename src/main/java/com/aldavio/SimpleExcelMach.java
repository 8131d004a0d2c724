package com.aldavio;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import jxl.Cell;
import jxl.CellType;
import jxl.FormulaCell;
import jxl.Range;
import jxl.Workbook;
import jxl.format.CellFormat;
import jxl.write.DateTime;
import jxl.write.Formula;
import jxl.write.Label;
import jxl.write.Number;
import jxl.write.WritableCell;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Writes the rows of an SQL query into an Excel report laid out by the first sheet of a template
 * workbook. Group and total bands and the detail row are read from the template when the report
 * is built, then taken out of the sheet; the current row is always an empty row ready to be
 * written.
 */
public class SimpleExcelMach {
	
	private String mstrSql="";
	private Connection mcnMain=null;
	// Parameter values by upper-cased name
	private Hashtable mhtParam=new Hashtable();
	private Workbook mwbTemplate=null;
	private WritableWorkbook mwwbReport=null;
	private WritableSheet mwsSheet=null;
	private ResultSet mrsData=null;
	// DetailGroup and TotalPart objects, in definition order
	private Vector mvtGroup=new Vector();
	private Vector mvtTotal=new Vector();
	// Detail row cells: the template cell and its formula with $Row (null unless a formula)
	private Vector mvtDetail=new Vector();
	// Template rows that are taken out of the sheet
	private boolean mablnBandRow[]=null;
	private Document mdocDictionary=null;
	private SimpleCellFormat mscfFormat=null;
	private SimpleExcelMachListener semMachListener=null;
	private int miCurrentRow=0;
	private boolean mblnEndDetail=false;
	
	/**
	 * Builds a report from an XML definition naming the template, the SQL, the groups and the
	 * totals.
	 */
	public SimpleExcelMach(String strOutputFile,String strXmlDefinition,Connection con) throws Exception{
		Element elReport=parseXml(Global.getResourceDirectory()+strXmlDefinition).getDocumentElement();
		mstrSql=elReport.getElementsByTagName("sql").item(0).getTextContent();
		openTemplate(strOutputFile,elReport.getAttribute("template"),con);
		
		NodeList nlPart=elReport.getElementsByTagName("group");
		for(int i=0;i<nlPart.getLength();i++){
			Element elPart=(Element)nlPart.item(i);
			DetailGroup dg=new DetailGroup(this,elPart.getAttribute("field"),
					Integer.parseInt(elPart.getAttribute("height")),elPart.getAttribute("type"));
			mvtGroup.addElement(dg);
			readBand(dg,elPart);
		}
		nlPart=elReport.getElementsByTagName("total");
		for(int i=0;i<nlPart.getLength();i++){
			Element elPart=(Element)nlPart.item(i);
			TotalPart tp=new TotalPart(this,Integer.parseInt(elPart.getAttribute("height")),
					elPart.getAttribute("type"));
			mvtTotal.addElement(tp);
			readBand(tp,elPart);
		}
		readDetail();
	}
	
	/**
	 * Builds a report from a template and the statement under the line [strSqlName] of an SQL
	 * file.
	 */
	public SimpleExcelMach(String strOutputFile,String strXlsTemplate,String strSqlFile,
			String strSqlName,Connection con) throws Exception{
		BufferedReader brSql=new BufferedReader(new InputStreamReader(
				openResource(Global.getResourceDirectory()+strSqlFile),"UTF-8"));
		boolean blnFound=false;
		for(String strLine=brSql.readLine();strLine!=null;strLine=brSql.readLine()){
			if(strLine.trim().startsWith("[")){
				blnFound=strLine.trim().equals("["+strSqlName+"]");
			}else if(blnFound){
				mstrSql+=strLine+"\n";
			}
		}
		brSql.close();
		openTemplate(strOutputFile,strXlsTemplate,con);
		readDetail();
	}
	
	private InputStream openResource(String strPath) throws Exception{
		if(Global.getTemplateDirectoryAsResource()){
			return SimpleExcelMach.class.getClassLoader().getResourceAsStream(strPath);
		}
		return new FileInputStream(strPath);
	}
	
	private Document parseXml(String strPath) throws Exception{
		InputStream isXml=openResource(strPath);
		Document doc=DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(isXml);
		isXml.close();
		return doc;
	}
	
	private void openTemplate(String strOutputFile,String strTemplate,Connection con) throws Exception{
		mcnMain=con;
		mscfFormat=new SimpleCellFormat();
		InputStream isTemplate=openResource(Global.getResourceDirectory()+strTemplate);
		mwbTemplate=Workbook.getWorkbook(isTemplate);
		isTemplate.close();
		mwwbReport=Workbook.createWorkbook(new File(Global.getOutputDirectory()+strOutputFile),mwbTemplate);
		mwsSheet=mwwbReport.getSheet(0);
		mablnBandRow=new boolean[mwsSheet.getRows()];
	}
	
	/**
	 * Reads the rows of a group or total band: &FIELD is a field, +FIELD a sum and any other cell
	 * with a format a label.
	 */
	private void readBand(Object objPart,Element elPart) throws Exception{
		int iFirstRow=Integer.parseInt(elPart.getAttribute("row"))-1;
		int iHeight=Integer.parseInt(elPart.getAttribute("height"));
		for(int iRow=0;iRow<iHeight;iRow++){
			mablnBandRow[iFirstRow+iRow]=true;
			if(objPart instanceof DetailGroup){
				((DetailGroup)objPart).setRowHeight(iRow,mwsSheet.getRowView(iFirstRow+iRow).getSize());
			}
			for(int iCol=0;iCol<mwsSheet.getColumns();iCol++){
				WritableCell wcCell=mwsSheet.getWritableCell(iCol,iFirstRow+iRow);
				int aiSize[]=getMergedSize(wcCell);
				if(wcCell.getCellFormat()==null || aiSize==null){
					continue;
				}
				String strText=wcCell.getContents();
				if(objPart instanceof TotalPart){
					if(strText.startsWith("+")){
						((TotalPart)objPart).addTotalField(strText.substring(1),iCol,iRow,aiSize[0],aiSize[1],wcCell.getCellFormat());
					}else{
						((TotalPart)objPart).addCell(strText,iCol,iRow,aiSize[0],aiSize[1],wcCell.getCellFormat());
					}
				}else if(strText.startsWith("&")){
					((DetailGroup)objPart).addField(strText.substring(1),iCol,iRow,aiSize[0],aiSize[1],wcCell.getCellFormat());
				}else if(strText.startsWith("+")){
					((DetailGroup)objPart).addTotalField(strText.substring(1),iCol,iRow,aiSize[0],aiSize[1],wcCell.getCellFormat());
				}else{
					((DetailGroup)objPart).addCell(strText,iCol,iRow,aiSize[0],aiSize[1],wcCell.getCellFormat(),wcCell);
				}
			}
		}
	}
	
	/**
	 * Width and height of the merged range that starts at the cell, {1, 1} when the cell is in
	 * none, and null when it lies inside a range that starts elsewhere.
	 */
	private int[] getMergedSize(Cell cell){
		Range arMerged[]=mwsSheet.getMergedCells();
		for(int i=0;i<arMerged.length;i++){
			Cell cellTop=arMerged[i].getTopLeft();
			Cell cellBottom=arMerged[i].getBottomRight();
			if(cell.getColumn()>=cellTop.getColumn() && cell.getColumn()<=cellBottom.getColumn() &&
					cell.getRow()>=cellTop.getRow() && cell.getRow()<=cellBottom.getRow()){
				if(cell.getColumn()!=cellTop.getColumn() || cell.getRow()!=cellTop.getRow()){
					return null;
				}
				return new int[]{cellBottom.getColumn()-cellTop.getColumn()+1,cellBottom.getRow()-cellTop.getRow()+1};
			}
		}
		return new int[]{1,1};
	}
	
	/**
	 * Reads the detail row, the first row outside the bands holding a &FIELD cell, then takes the
	 * band rows and the detail row out of the sheet, leaving one empty row where the detail was.
	 */
	private void readDetail() throws Exception{
		int iDetailRow=-1;
		for(int iRow=0;iRow<mwsSheet.getRows() && iDetailRow<0;iRow++){
			for(int iCol=0;iCol<mwsSheet.getColumns() && !mablnBandRow[iRow];iCol++){
				if(mwsSheet.getCell(iCol,iRow).getContents().startsWith("&")){
					iDetailRow=iRow;
				}
			}
		}
		for(int iCol=0;iCol<mwsSheet.getColumns();iCol++){
			WritableCell wcCell=mwsSheet.getWritableCell(iCol,iDetailRow);
			if(wcCell.getCellFormat()!=null){
				String strFormula=null;
				if(wcCell instanceof FormulaCell){
					// references to the cell's own absolute row follow the row written
					strFormula=((FormulaCell)wcCell).getFormula().replaceAll("\\$"+(iDetailRow+1),"\\$Row");
				}
				mvtDetail.addElement(new Object[]{wcCell,strFormula});
			}
		}
		
		mablnBandRow[iDetailRow]=true;
		miCurrentRow=iDetailRow;
		for(int iRow=mablnBandRow.length-1;iRow>=0;iRow--){
			if(mablnBandRow[iRow]){
				mwsSheet.removeRow(iRow);
				if(iRow<iDetailRow){
					miCurrentRow--;
				}
			}
		}
		mwsSheet.insertRow(miCurrentRow);
	}
	
	public void setParameter(String strName,String strValue){
		mhtParam.put(strName.toUpperCase(),strValue);
	}
	
	/**
	 * Runs the SQL, each <%name%> bound to the parameter of that name.
	 */
	public void createDataSource() throws Exception{
		SQLCommand cmd=new SQLCommand(mstrSql);
		PreparedStatement pstmt=mcnMain.prepareStatement(cmd.getSQL());
		for(Enumeration enParam=mhtParam.keys();enParam.hasMoreElements();){
			String strParam=(String)enParam.nextElement();
			int aiIndex[]=cmd.getIndices(strParam);
			for(int i=0;i<aiIndex.length;i++){
				pstmt.setString(aiIndex[i],(String)mhtParam.get(strParam));
			}
		}
		mrsData=pstmt.executeQuery();
	}
	
	/**
	 * Replaces every sheet cell and band label ending in $strCaption.
	 */
	public void updateCaption(String strCaption,String strNewCaption) throws Exception{
		for(int iRow=0;iRow<mwsSheet.getRows();iRow++){
			for(int iCol=0;iCol<mwsSheet.getColumns();iCol++){
				Cell cell=mwsSheet.getCell(iCol,iRow);
				if(cell.getType()==CellType.LABEL && cell.getContents().endsWith("$"+strCaption)){
					writeLabel(iCol,iRow,strNewCaption,cell.getCellFormat());
				}
			}
		}
		for(int i=0;i<mvtGroup.size();i++){
			((DetailGroup)mvtGroup.elementAt(i)).setCellCaption(strCaption,strNewCaption);
		}
	}
	
	/**
	 * Replaces every sheet cell and band label #Key with its dictionary text.
	 */
	public void updateLanguage() throws Exception{
		for(int iRow=0;iRow<mwsSheet.getRows();iRow++){
			for(int iCol=0;iCol<mwsSheet.getColumns();iCol++){
				Cell cell=mwsSheet.getCell(iCol,iRow);
				if(cell.getType()==CellType.LABEL && cell.getContents().startsWith("#")){
					writeLabel(iCol,iRow,getDictionaryNode(cell.getContents().substring(1)),cell.getCellFormat());
				}
			}
		}
		for(int i=0;i<mvtGroup.size();i++){
			Vector vtLabel=((DetailGroup)mvtGroup.elementAt(i)).getAllLabels();
			for(int j=0;j<vtLabel.size();j++){
				String strCaption=(String)((Vector)vtLabel.elementAt(j)).elementAt(0);
				if(strCaption.startsWith("#")){
					((Vector)vtLabel.elementAt(j)).setElementAt(getDictionaryNode(strCaption.substring(1)),0);
				}
			}
		}
	}
	
	/**
	 * The text of Dictionary.xml's node strKey in the local language.
	 */
	public String getDictionaryNode(String strKey) throws Exception{
		if(mdocDictionary==null){
			mdocDictionary=parseXml(Global.getDictionaryDirectory()+"Dictionary.xml");
		}
		return ((Element)mdocDictionary.getElementsByTagName(strKey).item(0)).getAttribute(Global.getLocalLanguage());
	}
	
	/**
	 * For each record: the totals, the groups, then the detail row at the current row, which then
	 * moves down one onto a new empty row. After the last record the groups and totals are written
	 * once more.
	 */
	public void writeSimpleBody() throws Exception{
		boolean blnHasData=false;
		while(mrsData.next()){
			blnHasData=true;
			for(int i=0;i<mvtTotal.size();i++){
				((TotalPart)mvtTotal.elementAt(i)).writeTotal();
			}
			for(int i=0;i<mvtGroup.size();i++){
				((DetailGroup)mvtGroup.elementAt(i)).writeGroup();
			}
			if(semMachListener!=null){
				semMachListener.beforeWriteRow();
			}
			writeDetail(miCurrentRow);
			if(semMachListener!=null){
				semMachListener.afterWriteRow();
			}
			miCurrentRow++;
			mwsSheet.insertRow(miCurrentRow);
		}
		mblnEndDetail=true;
		if(blnHasData){
			for(int i=0;i<mvtGroup.size();i++){
				((DetailGroup)mvtGroup.elementAt(i)).writeGroup();
			}
			for(int i=0;i<mvtTotal.size();i++){
				((TotalPart)mvtTotal.elementAt(i)).writeTotal();
			}
		}
	}
	
	private void writeDetail(int iRow) throws Exception{
		for(int i=0;i<mvtDetail.size();i++){
			Object aobjCell[]=(Object[])mvtDetail.elementAt(i);
			Cell cell=(Cell)aobjCell[0];
			String strText=cell.getContents();
			if(aobjCell[1]!=null){
				writeFormular(cell.getColumn(),iRow,((String)aobjCell[1]).replaceAll("\\$Row","\\$"+(iRow+1)),cell.getCellFormat());
			}else if(strText.startsWith("&")){
				String strField=strText.substring(1);
				String strFormat=getFieldFormat(strField);
				String strValue=getFieldValue(strField);
				if(strValue.equals("") || strFormat.equals("STRING")){
					writeLabel(cell.getColumn(),iRow,strValue,cell.getCellFormat());
				}else if(strFormat.equals("DATE")){
					writeDate(cell.getColumn(),iRow,mrsData.getTimestamp(strField),cell.getCellFormat());
				}else{
					writeDouble(cell.getColumn(),iRow,getFieldDouble(strField),cell.getCellFormat());
				}
			}else{
				writeLabel(cell.getColumn(),iRow,strText,cell.getCellFormat());
			}
		}
	}
	
	/**
	 * Writes the report to the output directory. Later calls do nothing.
	 */
	public void finish() throws Exception{
		if(mwwbReport!=null){
			mwwbReport.write();
			mwwbReport.close();
			mwwbReport=null;
			mwbTemplate.close();
		}
	}
	
	public void addSimpleExcelMachListener(SimpleExcelMachListener semListener){
		semMachListener=semListener;
	}
	
	public WritableSheet getSheet(){
		return mwsSheet;
	}
	
	public int getCurrentRow(){
		return miCurrentRow;
	}
	
	public void setCurrentRow(int iRow){
		miCurrentRow=iRow;
	}
	
	public boolean isEndDetail(){
		return mblnEndDetail;
	}
	
	/**
	 * The field's text, "" when it is empty. Once the detail has ended it is null, which differs
	 * from every group's last value.
	 */
	public String getFieldValue(String strField) throws Exception{
		if(mblnEndDetail){
			return null;
		}
		String strValue=mrsData.getString(strField);
		return strValue==null?"":strValue;
	}
	
	/**
	 * As getFieldValue, with DATE values as dd/MM/yyyy HH:mm:ss text.
	 */
	public String getFieldValue(String strField,String strFormat) throws Exception{
		if(strFormat.equals("DATE") && !getFieldValue(strField).equals("")){
			return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(mrsData.getTimestamp(strField));
		}
		return getFieldValue(strField);
	}
	
	/**
	 * "DATE", "INTEGER", "DOUBLE" or "STRING", from the column type.
	 */
	public String getFieldFormat(String strField) throws Exception{
		ResultSetMetaData rsmd=mrsData.getMetaData();
		int iColumn=mrsData.findColumn(strField);
		switch(rsmd.getColumnType(iColumn)){
			case Types.DATE: case Types.TIME: case Types.TIMESTAMP:
				return "DATE";
			case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: case Types.BIGINT:
				return "INTEGER";
			case Types.NUMERIC: case Types.DECIMAL:
				return rsmd.getScale(iColumn)==0?"INTEGER":"DOUBLE";
			case Types.FLOAT: case Types.REAL: case Types.DOUBLE:
				return "DOUBLE";
		}
		return "STRING";
	}
	
	public double getFieldDouble(String strField) throws Exception{
		return mrsData.getDouble(strField);
	}
	
	public void writeLabel(int iCol,int iRow,String strValue,CellFormat format) throws Exception{
		mwsSheet.addCell(new Label(iCol,iRow,strValue,format));
	}
	
	public void writeDouble(int iCol,int iRow,double dblValue,CellFormat format) throws Exception{
		mwsSheet.addCell(new Number(iCol,iRow,dblValue,format));
	}
	
	public void writeDate(int iCol,int iRow,Date dtValue,CellFormat format) throws Exception{
		mwsSheet.addCell(new DateTime(iCol,iRow,dtValue,format));
	}
	
	public void writeFormular(int iCol,int iRow,String strFormula,CellFormat format) throws Exception{
		mwsSheet.addCell(new Formula(iCol,iRow,strFormula,format));
	}
	
	public SimpleCellFormat getStandardFormat(){
		return mscfFormat;
	}
	
	/**
	 * The 0-based index of a column letter: "A" is 0, "F" 5 and "AA" 26.
	 */
	public static int getColumn(String strColumn){
		int iColumn=0;
		for(int i=0;i<strColumn.length();i++){
			iColumn=iColumn*26+Character.toUpperCase(strColumn.charAt(i))-'A'+1;
		}
		return iColumn-1;
	}
	
}
