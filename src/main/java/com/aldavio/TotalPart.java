package com.aldavio;

import java.util.Vector;

import jxl.format.CellFormat;

public class TotalPart {
	public final static String TOTAL_UPPER = "upper"; //Tong nam phia tren nhom du lieu
	public final static String TOTAL_BOTTOM = "bottom"; //Tong nam phia duoi nhom du lieu
	private String mstrType = TOTAL_BOTTOM; //Vi tri cua posstion. Tong gia tri nam phia tren/duoi
	private Vector mvtLabel = new Vector(); //Luu tru thong tin cau hinh nhan
	private Vector mvtField = new Vector(); //Luu tru thong tin cau hinh nhan cua gia tri
	private Vector mvtFieldTotal = new Vector(); //Luu tru thong tin cau hinh cac truong tong
	private String[] mastrFieldValue = null; //Gia tri cua cot, trong 1 nhom du lieu
	private double[] maiTotal = null; //Gia tri tong cua cot, trong 1 nhom du lieu
	private int miHeight = 1; //So dong nhom tong chiem
	private int miLastRow = 0; //Dong cuoi cung cua nhom tong
	private SimpleExcelMach msemRpt; //bao cao
	private SimpleExcelMachListener semMachListener = null;
	private boolean mblnPrinted = false; //Da khoi tao nhom Tong
	
	public TotalPart(SimpleExcelMach semRpt, int iHeight, String strType){
		msemRpt = semRpt;
		miHeight = iHeight;
		mstrType = strType;
	}
	
	/**
	 * The height keeps its default of 1 row.
	 */
	public TotalPart(SimpleExcelMach semRpt, String strType){
		msemRpt = semRpt;
		mstrType = strType;
	}
	
	//Them cau hinh cho cot
	public void addCell(String strCaption, int iCol, int iRow, int iCellWidth, int iCellHeight, CellFormat cellformat){
		
		Vector vtCell = new Vector();
		// Layout of this array: [0] column, [1] width, [2] height, [3] row. The vector holds the
		// caption, this array and the format, in that order.
		int[] cell = new int[4];
		
		vtCell.addElement(strCaption);
		
		cell[0] = iCol;
		cell[1] = iCellWidth;
		cell[2] = iCellHeight;
		cell[3] = iRow;
		
		vtCell.addElement(cell);
		vtCell.addElement(cellformat);
		
		mvtLabel.addElement(vtCell);
	}

	//Them cau hinh cho cot
	public void addCell(String strCaption, int iCol, int iCellWidth, int iCellHeight, CellFormat cellformat){
		// The row offset defaults to 0.
		addCell(strCaption, iCol, 0, iCellWidth, iCellHeight, cellformat);
	}
	
	//Them cau hinh cho cot
	public void addCell(String strCaption, int iCol, CellFormat cellformat){
		// Width and height default to 1 cell.
		addCell(strCaption, iCol, 1, 1, cellformat);
	}

	//Them cau hinh cho cot
	public void addCell(String strCaption, int iCol){
		// A null format is stored as given.
		addCell(strCaption, iCol, 1, 1, null);
	}
	
	//Them cau hinh cho truong tong
	public void addTotalField(String strCol, int iCol, int iRow, int iCellWidth, int iCellHeight, CellFormat cellformat){
		
		Vector vtCell = new Vector();
		int[] cell = new int[4];
		
		vtCell.addElement(strCol);
		
		cell[0] = iCol;
		cell[1] = iCellWidth;
		cell[2] = iCellHeight;
		cell[3] = iRow;
		
		vtCell.addElement(cell);
		vtCell.addElement(cellformat);
		
		mvtFieldTotal.addElement(vtCell);
		// The totals array is reallocated each time a field is added, which clears any sums
		// collected so far.
		maiTotal = new double[mvtFieldTotal.size()];
	}

	//Them cau hinh cho truong tong
	public void addTotalField(String strCol, int iCol, int iCellWidth, int iCellHeight, CellFormat cellformat){
		addTotalField(strCol, iCol, 0, iCellWidth, iCellHeight, cellformat);
	}
	
	/**
	 * Called once per detail record and once after the detail ends. Each record adds to the sums;
	 * an upper total reserves its rows at the first call. After the detail ends the labels and sums
	 * are written, in the reserved rows when upper and at the current row when bottom.
	 */
	public void writeTotal() throws Exception{
		int iRow = msemRpt.getCurrentRow();
		
		if(!mblnPrinted){
			if(mstrType.equals(TOTAL_UPPER)){
				// reserve the rows above the detail for the total
				msemRpt.getSheet().insertRow(iRow);
				setLastRow(iRow);
			}
			mblnPrinted = true;
		}
		
		if(!msemRpt.isEndDetail()){
			for(int i = 0; maiTotal != null && i < maiTotal.length; i++){
				String strField = ((Vector)mvtFieldTotal.elementAt(i)).elementAt(0).toString();
				maiTotal[i] += msemRpt.getFieldDouble(strField);
			}
			return;
		}
		
		fireBeforeWriteGroup();
		if(mstrType.equals(TOTAL_BOTTOM)){
			setLastRow(iRow);
		}else{
			// upper total at the end of the detail: remove the spare row
			msemRpt.getSheet().removeRow(iRow);
		}
		for(int i = 0; i < mvtLabel.size(); i++){
			Vector vtLabel = (Vector)mvtLabel.elementAt(i);
			int[] cell = (int[])vtLabel.elementAt(1);
			mergeCell(cell);
			msemRpt.writeLabel(cell[0], miLastRow + cell[3], vtLabel.elementAt(0).toString(), (CellFormat)vtLabel.elementAt(2));
		}
		for(int i = 0; i < mvtFieldTotal.size(); i++){
			Vector vtField = (Vector)mvtFieldTotal.elementAt(i);
			int[] cell = (int[])vtField.elementAt(1);
			mergeCell(cell);
			msemRpt.writeDouble(cell[0], miLastRow + cell[3], maiTotal[i], (CellFormat)vtField.elementAt(2));
		}
		fireAfterWriteGroup();
	}
	
	//Gop cac o khi nhan chiem nhieu hon 1 o
	private void mergeCell(int[] cell) throws Exception{
		if(cell[1] > 1 || cell[2] > 1){
			msemRpt.getSheet().mergeCells(cell[0], miLastRow + cell[3], cell[0] + cell[1] - 1, miLastRow + cell[3] + cell[2] - 1);
		}
	}
	
	//Chen cac dong cua nhom Tong tai iRow, dong hien thoi nam ngay duoi
	private void setLastRow(int iRow){
		miLastRow = iRow;
		for(int i = 0; i < (miHeight - 1); i++){
			msemRpt.getSheet().insertRow(miLastRow + i);
		}
		msemRpt.getSheet().insertRow(miLastRow + miHeight);
		msemRpt.setCurrentRow(miLastRow + miHeight);
	}
	
	/**
	 * Lay gia tri so dong nhom Tong chiem
	 */
	public int getTotalHeight(){
		return miHeight;
	}
	
	//Lay gia tri dong cuoi cung cua Nhom Tong
	public int getLastRow(){
		return miLastRow;
	}
	
	//Lay gia tri vi tri dat Tong
	public String getTotalType(){
		return mstrType;
	}
	
	/**
	 * Only one listener is kept, so a second call replaces the first.
	 */
	public void addActionListener(SimpleExcelMachListener semListener){
		semMachListener = semListener;
	}
	
	/**
	 * Does nothing when no listener is registered.
	 */
	private void fireBeforeWriteGroup(){
		if(semMachListener != null){
			semMachListener.beforeWriteRow();
		}
	}
	
	private void fireAfterWriteGroup(){
		if(semMachListener != null){
			semMachListener.afterWriteRow();
		}
	}
}
