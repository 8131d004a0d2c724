/*
 * Callbacks that TotalPart fires before and after writing total rows.
 */
package com.aldavio;

public interface SimpleExcelMachListener {
	public void beforeWriteRow();
	
	public void afterWriteRow();
}
