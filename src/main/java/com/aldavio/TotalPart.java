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
	
	public void writeTotal() throws Exception{
		msemRpt.getCurrentRow();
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
