/*
 * Writes one group band of an Excel report through SimpleExcelMach, emitting label cells, data
 * fields and running totals whenever the value of a grouping field changes between detail records.
 * Each label, field and total is held as a Vector whose element 1 is an int[] of {column, width,
 * height, row offset}, and the row offset is added to miLastRow, the first row of the band.
 * writeGroup is meant to be called once per detail record: the first call captures the group
 * value, and each later change writes the band, fires the listener and resets totals. After that
 * it adds the current record to the totals and saves its field values, so a change writes the
 * values saved from the record before it.
 */
package com.aldavio;

import com.fss.util.DateUtil;

import java.util.ArrayList;
import java.util.Vector;

import jxl.BooleanFormulaCell;
import jxl.CellType;
import jxl.DateFormulaCell;
import jxl.ErrorFormulaCell;
import jxl.NumberFormulaCell;
import jxl.StringFormulaCell;
import jxl.format.CellFormat;
import jxl.write.WritableCell;
import jxl.write.WritableCellFormat;

public class DetailGroup {
	
	public static final String GROUP_UPPER="upper";
	public static final String GROUP_BOTTOM="bottom";
	/**
	 * Compared with GROUP_UPPER and GROUP_BOTTOM by equals, so a null type makes writeGroup throw
	 * once a group change is reached.
	 */
	private String mstrGroupType=GROUP_UPPER;
	private String mstrGroupField="";
	/**
	 * Value of the group field at the last change, compared with the current record in writeGroup;
	 * any difference triggers writing the band.
	 */
	private String mstrLastGroupFieldValue="";
	// Save all labels
	private Vector mvtLabel=new Vector();
	// Save all datafields
	private Vector mvtField=new Vector();
	// Save all datafields in total
	private Vector mvtFieldTotal=new Vector();
	// Save all datafield values
	private String mastrFieldValue[]=null;
	// Save all datafield totals
	private double maiTotal[]=null;
	// Save row height
	private int mintRowHeight[]=null;
	// Number of Excel rows used by the group
	private int miGroupHeight=1;
	// Excel last row pos
	private int miLastRow=0;
	/**
	 * Stays false until the first writeGroup call captures the starting group value;
	 * setPrintedStatus(false) makes the next call capture it again.
	 */
	private boolean mblnPrinted=false;
	// Excel Report Object
	private SimpleExcelMach msemRpt=null;
	// Event manager....
	private SimpleExcelMachListener semMachListener=null;
	
	/**
	 * The group field is upper-cased so it matches the upper-cased names that addField stores; one
	 * row height is kept per band row, and a negative height throws NegativeArraySizeException
	 * when the array is allocated.
	 */
	public DetailGroup(SimpleExcelMach semRpt,String GroupByField,int iGroupHeight,String GroupType){
		mstrGroupField=GroupByField.toUpperCase();
		msemRpt=semRpt;
		miGroupHeight=iGroupHeight;
		mintRowHeight=new int[miGroupHeight];
		for(int i=0;i<miGroupHeight;i++){
			mintRowHeight[i]=250; // default row height
		}
		mstrGroupType=GroupType;		
	}
	
	/**
	 * Keeps the default band height of one row.
	 */
	public DetailGroup(SimpleExcelMach semRpt,String GroupByField,String GroupType){
		mstrGroupField=GroupByField.toUpperCase();
		msemRpt=semRpt;
		mstrGroupType=GroupType;
		mintRowHeight=new int[miGroupHeight];
		for(int i=0;i<miGroupHeight;i++){
			mintRowHeight[i]=250; // default row height
		}
	}
	
	/**
	 * Stores a five-element Vector of caption, position array, format, no writable cell and no
	 * formula; iRow is an offset inside the band, not a sheet row.
	 */
	public void addCell(String strCaption, int iCol,int iRow,int iCellWidth, int iCellHeight, CellFormat cellformat){
		
		Vector vtCell=new Vector();
		int cell[]=new int[4];
		
		vtCell.addElement(strCaption);
		cell[0]=iCol; // cell horizontal position (column)
		cell[1]=iCellWidth; // cell width
		cell[2]=iCellHeight; // cell height
		cell[3]=iRow; // cell vertical position (row)
		vtCell.addElement(cell);
		vtCell.addElement(cellformat);
		vtCell.addElement(null); // no writable cell
		vtCell.addElement(null); // no formula
		mvtLabel.addElement(vtCell);
		
	}
	
	/**
	 * When the writable cell holds a formula, "$" followed by the cell's 1-based row becomes
	 * "$Row", so writeGroup can move the formula to whatever row the band lands on; for example, a
	 * cell at row index 4 with SUM(A$5:C$5) is stored as SUM(A$Row:C$Row).
	 */
	public void addCell(String strCaption, int iCol,int iRow,int iCellWidth, int iCellHeight, 
			CellFormat cellformat,WritableCell cellWritable){
		
		Vector vtCell=new Vector();
		int cell[]=new int[4];
		
		vtCell.addElement(strCaption);
		cell[0]=iCol; // cell horizontal position (column)
		cell[1]=iCellWidth; // cell width
		cell[2]=iCellHeight; // cell height
		cell[3]=iRow; // cell vertical position (row)
		vtCell.addElement(cell);
		vtCell.addElement(cellformat);
		vtCell.addElement(cellWritable); // object can be explicit or a formula
		String strFormula=null;
		
		// We must check if cell is a formula
		if(cellWritable!=null && (cellWritable.getType()==CellType.NUMBER_FORMULA || 
				cellWritable.getType()==CellType.BOOLEAN_FORMULA ||
				cellWritable.getType()==CellType.DATE_FORMULA ||
				cellWritable.getType()==CellType.STRING_FORMULA ||
				cellWritable.getType()==CellType.FORMULA_ERROR)){
			// A failure is printed rather than rethrown, so the label is still added, with
			// whatever formula text strFormula held at that point.
			try{
				if(cellWritable.getType()==CellType.BOOLEAN_FORMULA){
					strFormula=((BooleanFormulaCell)cellWritable).getFormula();
				}else if(cellWritable.getType()==CellType.DATE_FORMULA){
					strFormula=((DateFormulaCell)cellWritable).getFormula();
				}else if(cellWritable.getType()==CellType.STRING_FORMULA){
					strFormula=((StringFormulaCell)cellWritable).getFormula();
				}else if(cellWritable.getType()==CellType.NUMBER_FORMULA){
					strFormula=((NumberFormulaCell)cellWritable).getFormula();					
				}else if(cellWritable.getType()==CellType.FORMULA_ERROR){
					strFormula=((ErrorFormulaCell)cellWritable).getFormula();
				}
				// replace absolute references to the cell's own row with $Row
				strFormula=strFormula.replaceAll("\\$"+(cellWritable.getRow()+1), "\\$"+"Row");
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		
		// A null here makes writeGroup write the caption as a label in the writable cell's format
		// instead of a formula.
		vtCell.addElement(strFormula); // null unless the cell is a formula
		mvtLabel.addElement(vtCell);
		
	}
	
	/**
	 * Row offset 0 places the cell on the first row of the band.
	 */
	public void addCell(String strCaption, int iCol,int iCellWidth, int iCellHeight, 
			CellFormat cellformat){
		addCell(strCaption, iCol,0,iCellWidth, iCellHeight, cellformat);
	}
	
	public void addCell(String strCaption, int iCol,int iCellWidth, int iCellHeight, 
			CellFormat cellformat,WritableCell wcCell){
		addCell(strCaption, iCol,0,iCellWidth, iCellHeight, cellformat,wcCell);
	}
	
	/**
	 * Width and height of 1 mean writeGroup merges nothing for this cell.
	 */
	public void addCell(String strCaption, int iCol,CellFormat cellformat){
		addCell(strCaption, iCol,1,1,cellformat);
	}
	
	public void addCell(String strCaption, int iCol){
		addCell(strCaption, iCol,1,1,null);
	}
		
	public void addField(String strCol, int iCol,int iRow,int iCellWidth, int iCellHeight, CellFormat cellformat){
		
		Vector vtCell=new Vector();
		int cell[]=new int[4];
		
		// Upper-cased, so lookups against the report use the same form as the group field.
		vtCell.addElement(strCol.toUpperCase());
		cell[0]=iCol; // cell horizontal position (column)
		cell[1]=iCellWidth; // cell width
		cell[2]=iCellHeight; // cell height
		cell[3]=iRow; // cell vertical position (row)
		vtCell.addElement(cell);
		vtCell.addElement(cellformat);
		vtCell.addElement(null);
		mvtField.addElement(vtCell);
		// Reallocating drops any values already saved, so fields are added before writeGroup
		// starts saving them.
		mastrFieldValue=new String[mvtField.size()];
				
	}
	
	/**
	 * iRowIndex must be below the band height, or the array access throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void setRowHeight(int iRowIndex,int intRowHeight){
		mintRowHeight[iRowIndex]=intRowHeight;
	}
	
	public void addField(String strCol, int iCol,int iCellWidth, int iCellHeight, CellFormat cellformat){
		addField(strCol, iCol,0,iCellWidth,iCellHeight,cellformat);
	}
	
	public void addField(String strCol, int iCol,CellFormat cellformat){
		addField(strCol,iCol,1,1,cellformat);
	}
	
	public void addField(String strCol, int iCol){
		addField(strCol,iCol,1,1,msemRpt.getStandardFormat().STRING_DATA_BODY);
	}
	
	public void addTotalField(String strCol, int iCol,int iRow,int iCellWidth, 
			int iCellHeight, CellFormat cellformat){
		
		Vector vtCell=new Vector();
		int cell[]=new int[4];
		
		// Kept as given, not upper-cased as in addField, and later passed unchanged to
		// getFieldDouble.
		vtCell.addElement(strCol);
		cell[0]=iCol; // cell horizontal position (column)
		cell[1]=iCellWidth; // cell width
		cell[2]=iCellHeight; // cell height
		cell[3]=iRow; // cell vertical position (row)
		vtCell.addElement(cell);
		vtCell.addElement(cellformat);
		mvtFieldTotal.addElement(vtCell);
		// A fresh array starts every running total at zero again.
		maiTotal=new double[mvtFieldTotal.size()];
		
	}
	
	public void addTotalField(String strCol, int iCol,int iCellWidth, 
			int iCellHeight, CellFormat cellformat){
		addTotalField(strCol, iCol,0,iCellWidth,iCellHeight,cellformat);
	}
	
	/**
	 * Uses the report's current row as the anchor; writes the band only on a change of the group
	 * field, then updates totals and saved values unless the detail has ended.
	 */
	public void writeGroup() throws Exception{
		int iRow=msemRpt.getCurrentRow();
		
		if(!mblnPrinted){
			// We must ensure correct initialization of the Group
			mstrLastGroupFieldValue=msemRpt.getFieldValue(mstrGroupField);
			
			// An upper band needs rows reserved above the first detail record before any detail is
			// written under it.
			if(getGroupType().equals(GROUP_UPPER)){
				// reserve a row above the detail for the group
				msemRpt.getSheet().insertRow(iRow);
				// Now set the last Excel row
				setLastRow(iRow);
			}
			
			mblnPrinted=true;
			
		}
		
		// On the first call the values were just captured and match, so nothing is written until a
		// later record differs.
		if(!mstrLastGroupFieldValue.equals(msemRpt.getFieldValue(mstrGroupField))){
			// Fire before event...
			fireBeforeWriteGroup();
			// bottom groups are placed at the current row
			if(mstrGroupType.equals(GROUP_BOTTOM)){
				// A bottom band is placed at the current row, below the detail already written for
				// the group that just ended.
				setLastRow(iRow);
			}
			for(int i=0;i<miGroupHeight;i++){
				// set row height for each group row
				msemRpt.getSheet().setRowView(miLastRow+i,mintRowHeight[i]);
			}
			
			// Now write the row
			if(mvtLabel!=null && mvtLabel.size()>0){
				for(int i=0;i<mvtLabel.size();i++){
					
					Vector vtLabel=(Vector)mvtLabel.elementAt(i);
					String strCaption=vtLabel.elementAt(0).toString();
					WritableCell wcCell=((WritableCell)vtLabel.elementAt(3));
					int iCell[]=(int[])vtLabel.elementAt(1);
					
					// Merges only cells spanning more than one column or row; column 2, width 3,
					// height 1, offset 0 with miLastRow 10 merges (2,10) to (4,10).
					if(iCell[1]>1 || iCell[2]>1){
						msemRpt.getSheet().mergeCells(iCell[0],miLastRow+iCell[3],
								iCell[0]+iCell[1]-1,miLastRow+iCell[3]+iCell[2]-1);						
					}
					
					// With no writable cell the stored format is used, split by type so the
					// matching writeLabel overload is chosen.
					if(wcCell==null){
						// check format is a WritableCellFormat
						// instead simple format CellFormat
						if(vtLabel.elementAt(2) instanceof WritableCellFormat){
							
							WritableCellFormat format=(WritableCellFormat)vtLabel.elementAt(2);
							
							msemRpt.writeLabel(iCell[0],miLastRow+iCell[3],
									strCaption,format);
							
						}else{
							
							CellFormat format=(CellFormat)vtLabel.elementAt(2);
							
							msemRpt.writeLabel(iCell[0],miLastRow+iCell[3],
									strCaption,format);
							
						}
					}else{
						// is the cell a formula?
						if(vtLabel.elementAt(4)!=null){ // yes, it is a formula!
							try{
								String strFormula=String.valueOf(vtLabel.elementAt(4));
								// we must substitute $Row for the correct Excel row reference.
								strFormula=strFormula.replaceAll("\\$"+"Row",String.valueOf(miLastRow+iCell[3]+1));
								msemRpt.writeFormular(iCell[0],miLastRow+iCell[3],strFormula,wcCell.getCellFormat());
							}catch(Exception ex){
								ex.printStackTrace();
							}
						}else{
							msemRpt.writeLabel(iCell[0],miLastRow+iCell[3],strCaption,wcCell.getCellFormat());							
						}
					}
					
				}
			}
			
			// check if we must write the fields...
			if(mvtField!=null && mvtField.size()>0){
				for(int i=0;i<mvtField.size();i++){
					
					Vector vtField=(Vector)mvtField.elementAt(i);
					String strColumn=vtField.elementAt(0).toString();
					int iCell[]=(int[])vtField.elementAt(1);
					
					if(iCell[1]>1 || iCell[2]>1){
						msemRpt.getSheet().mergeCells(iCell[0],miLastRow+iCell[3],
								iCell[0]+iCell[1]-1,miLastRow+iCell[3]+iCell[2]-1);						
					}
					
					// check format is a WritableCellFormat
					// instead simple format CellFormat
					if(vtField.elementAt(2) instanceof WritableCellFormat){
						// The report's format for the column picks the writer: DATE values are
						// parsed with the pattern dd/MM/yyyy HH:mm:ss, DOUBLE and INTEGER with
						// parseDouble, and anything else is written as text; an empty value
						// becomes an empty label.
						String strFieldFormat=msemRpt.getFieldFormat(strColumn);
						WritableCellFormat format=(WritableCellFormat)vtField.elementAt(2);
						if(!mastrFieldValue[i].equals("")){
							if(strFieldFormat.equals("DATE")){
								msemRpt.writeDate(iCell[0],miLastRow+iCell[3],
										DateUtil.toDate(mastrFieldValue[i],"dd/MM/yyyy HH:mm:ss"),format);
							}else if(strFieldFormat.equals("DOUBLE") || strFieldFormat.equals("INTEGER")){
								msemRpt.writeDouble(iCell[0],miLastRow+iCell[3],
										Double.parseDouble(mastrFieldValue[i]),format);
							}else{
								msemRpt.writeLabel(iCell[0],miLastRow+iCell[3],
										mastrFieldValue[i],format);								
							}
						}else{
							msemRpt.writeLabel(iCell[0],miLastRow+iCell[3],"",format);
						}
					}else{
						String strFieldFormat=msemRpt.getFieldFormat(strColumn);
						CellFormat format=(CellFormat)vtField.elementAt(2);
						if(!mastrFieldValue[i].equals("")){
							if(strFieldFormat.equals("DATE")){
								msemRpt.writeDate(iCell[0],miLastRow+iCell[3],
										DateUtil.toDate(mastrFieldValue[i],"dd/MM/yyyy HH:mm:ss"),format);
							}else if(strFieldFormat.equals("DOUBLE") || strFieldFormat.equals("INTEGER")){
								msemRpt.writeDouble(iCell[0],miLastRow+iCell[3],
										Double.parseDouble(mastrFieldValue[i]),format);
							}else{
								msemRpt.writeLabel(iCell[0],miLastRow+iCell[3],
										mastrFieldValue[i],format);								
							}
						}else{
							msemRpt.writeLabel(iCell[0],miLastRow+iCell[3],"",format);							
						}
					}
					
				}
			}
			
			// check if there are total fields
			if(mvtFieldTotal!=null && mvtFieldTotal.size()>0){
				for(int i=0;i<mvtFieldTotal.size();i++){
					
					Vector vtField=(Vector)mvtFieldTotal.elementAt(i);
					int iCell[]=(int[])vtField.elementAt(1);
					
					if(iCell[1]>1 || iCell[2]>1){
						msemRpt.getSheet().mergeCells(iCell[0],miLastRow+iCell[3],
								iCell[0]+iCell[1]-1,miLastRow+iCell[3]+iCell[2]-1);						
					}
					
					// check format is a WritableCellFormat
					// instead simple format CellFormat
					if(vtField.elementAt(2) instanceof WritableCellFormat){
						
						WritableCellFormat format=(WritableCellFormat)vtField.elementAt(2);
						
						// Writes the sum built up over the records of the group just ended.
						msemRpt.writeDouble(iCell[0],miLastRow+iCell[3],
								maiTotal[i],format);
						
					}else{
						
						CellFormat format=(CellFormat)vtField.elementAt(2);
						
						msemRpt.writeDouble(iCell[0],miLastRow+iCell[3],
								maiTotal[i],format);
						
					}
					
				}
			}
			
			// Fire after write a group...
			fireAfterWriteGroup();
			// Set the new group field value...
			mstrLastGroupFieldValue=msemRpt.getFieldValue(mstrGroupField);
			// Render totals to zero....
			if(mvtFieldTotal!=null && mvtFieldTotal.size()>0){
				// Zeroes the totals so the new group starts its sums from the current record.
				maiTotal=new double[mvtFieldTotal.size()];
			}
			
			// An upper band that is followed by more detail gets fresh rows reserved for the next
			// group; at the end of the detail the reserved row is removed instead.
			if(mstrGroupType.equals(GROUP_UPPER) && !msemRpt.isEndDetail()){						
				setLastRow(iRow);
			}else if(mstrGroupType.equals(GROUP_UPPER) && msemRpt.isEndDetail()){
				// upper group at the end of the detail: remove the spare row
				msemRpt.getSheet().removeRow(iRow);
			}
			
		}
		
		// Check if are must calculate totals
		if(!msemRpt.isEndDetail()){
			// Totals and saved values are updated only while detail records remain, so the record
			// read at the end is not counted.
			if(maiTotal!=null){
				for(int i=0;i<maiTotal.length;i++){
					Vector vtField=(Vector)mvtFieldTotal.elementAt(i);
					String strField=vtField.elementAt(0).toString();
					// Adds the current record to the running sum, including the first record of a
					// new group just after the reset.
					maiTotal[i]+=msemRpt.getFieldDouble(strField);
				}				
			}
			
			// We save the field value...
			if(mastrFieldValue!=null){
				for(int i=0;i<mastrFieldValue.length;i++){
					Vector vtField=(Vector)mvtField.elementAt(i);
					String strField=vtField.elementAt(0).toString();
					// Saving the current record means the next change writes the values of the
					// last record of the previous group.
					mastrFieldValue[i]=msemRpt.getFieldValue(strField,msemRpt.getFieldFormat(strField));
				}				
			}
		}
		
	}
	
	public int getGroupHeight(){
		return miGroupHeight;
	}
	
	/**
	 * Inserts height minus one rows at the band start and one more after the band, then moves the
	 * current row below it; with iRow 10 and height 2 it inserts at 10 and 12 and sets the current
	 * row to 12.
	 */
	public void setLastRow(int iRow){
		// insert the group rows and move the current row below them
		miLastRow=iRow;
		for(int i=0;i<(miGroupHeight-1);i++){
			msemRpt.getSheet().insertRow(miLastRow+i);
		}
		msemRpt.getSheet().insertRow(miLastRow+miGroupHeight);
		msemRpt.setCurrentRow(miLastRow+miGroupHeight);
	}
	
	/**
	 * Returns the field names in the order added, upper-cased as addField stored them.
	 */
	public String[] getGroupFields(){
		ArrayList arFields=new ArrayList();		
		for(int i=0;i<mvtField.size();i++){
			Vector vtField=(Vector)mvtField.elementAt(i);
			arFields.add(vtField.elementAt(0));
		}
		String astrResult[]=new String[arFields.size()];
		arFields.toArray(astrResult);
		return astrResult;
	}
	
	/**
	 * Returns the total field names in the order added, as given to addTotalField.
	 */
	public String[] getGroupTotalFields(){
		ArrayList arFields=new ArrayList();		
		for(int i=0;i<mvtFieldTotal.size();i++){
			Vector vtField=(Vector)mvtFieldTotal.elementAt(i);
			arFields.add(vtField.elementAt(0));
		}
		String astrResult[]=new String[arFields.size()];
		arFields.toArray(astrResult);
		return astrResult;
	}
	
	/**
	 * Returns the first label at this column and band row offset, or null when none matches.
	 */
	public Vector getCell(int iCol,int iRow){
		for(int i=0;i<mvtLabel.size();i++){
			Vector vtCell=(Vector)mvtLabel.elementAt(i);
			if(vtCell!=null){
				int iPos[]=(int[])vtCell.elementAt(1);
				if(iPos[0]==iCol && iPos[3]==iRow){
					return vtCell;
				}
			}
		}
		return null;
	}
	
	/**
	 * Matches the first label whose caption ends with the given text; no "$" is added here, unlike
	 * setCellCaption.
	 */
	public Vector getCell(String strCaption){
		for(int i=0;i<mvtLabel.size();i++){
			Vector vtCell=(Vector)mvtLabel.elementAt(i);
			if(vtCell!=null){
				String strParam=(String)vtCell.elementAt(0);
				if(strParam.endsWith(strCaption)){
					return vtCell;
				}				
			}
		}
		return null;
	}
	
	/**
	 * Replaces every label whose caption ends with "$" plus the given name, not only the first
	 * one.
	 */
	public void setCellCaption(String strCaption,String strNewCaption){
		strCaption="$"+strCaption;
		for(int i=0;i<mvtLabel.size();i++){
			Vector vtCell=(Vector)mvtLabel.elementAt(i);
			if(vtCell!=null){
				String strParam=(String)vtCell.elementAt(0);
				if(strParam.endsWith(strCaption)){
					vtCell.setElementAt(strNewCaption,0);
				}				
			}
		}
	}
	
	public Vector getAllLabels(){
		// Returns the live Vector, so changes through it alter what writeGroup writes.
		return mvtLabel;
	}
	
	// Property proccess
	public String getFieldGroup(){
		return mstrGroupField;
	}
	
	public String getFieldGroupValue(){
		return mstrLastGroupFieldValue;
	}
	
	public void setFieldGroupValue(String value){
		mstrLastGroupFieldValue=value;
	}
	
	public int getLastRow(){
		return miLastRow;
	}
	
	public void setPrintedStatus(boolean value){
		mblnPrinted=value;
	}
	
	public boolean getPrintedStatus(){
		return mblnPrinted;
	}
	
	public String getGroupType(){
		return mstrGroupType;
	}
	
	// Get total values
	public double[] getTotals(){
		return maiTotal;
	}
	
	// Event proccess
	public void addActionListener(SimpleExcelMachListener semListener){
		// Holds a single listener; a later call replaces the previous one.
		this.semMachListener=semListener;
	}
	
	private void fireBeforeWriteGroup(){
		// Without a listener the event is silently skipped.
		if(semMachListener!=null){
			semMachListener.beforeWriteRow();
		}
	}
	
	private void fireAfterWriteGroup(){
		if(semMachListener!=null){
			semMachListener.afterWriteRow();
		}
	}
	
}
