package com.aldavio;

import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.VerticalAlignment;
import jxl.write.NumberFormat;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;

/**
 * Callers use the public format fields below. Each one is a separate WritableCellFormat built in
 * initFormat.
 */
public class SimpleCellFormat extends WritableCellFormat{
	
	/**
	 * Java runs the field initialisers ("= null") before this constructor body, so the values set
	 * in initFormat are kept. Any font or format failure is thrown from the constructor.
	 */
	public SimpleCellFormat() throws Exception{
		initFormat();
	}
	
	/**
	 * Number variant. It applies the given number pattern, always centres vertically and draws a
	 * thin line on the given border sides. It does not turn on wrapping.
	 */
	public WritableCellFormat createFormat(WritableFont font, NumberFormat numFormat,
													Alignment align,  Border border) throws Exception{
		WritableCellFormat format = new WritableCellFormat(font, numFormat);
		format.setAlignment(align);
		format.setVerticalAlignment(VerticalAlignment.CENTRE);
		format.setBorder(border, BorderLineStyle.THIN);
		return format;
	}
	
	/**
	 * Text variant. It has no number pattern and turns wrapping on, so long text stays inside the
	 * cell. It uses the same vertical centring and thin border as the number variant.
	 */
	public WritableCellFormat createFormat(WritableFont font, Alignment align, Border border) throws Exception{
		WritableCellFormat format = new WritableCellFormat(font);
		format.setWrap(true);
		format.setAlignment(align);
		format.setVerticalAlignment(VerticalAlignment.CENTRE);
		format.setBorder(border, BorderLineStyle.THIN);
		return format;
	}
	
	/**
	 * Builds every public format. Until this runs, all the fields are null.
	 */
	private void initFormat() throws Exception{
		//Khoi tao cac Font
		WritableFont fntArial = new WritableFont(WritableFont.ARIAL, 
													10, 
													WritableFont.NO_BOLD,
													false);
		// One font object is shared by several formats, so changing it here changes all of them.
		WritableFont fntArialBold = new WritableFont(WritableFont.ARIAL, 
				10, 
				WritableFont.BOLD,
				false);

		//Khoi tao cac Font so kieu Arial Narrow
		WritableFont fntArialNum = new WritableFont(WritableFont.createFont("Arial Narrow"), 
											10, 
											WritableFont.NO_BOLD,
											false);
		// Only the number and total formats use the Arial Narrow fonts. Text formats use the Arial
		// fonts above.
		WritableFont fntArialBoldNum = new WritableFont(WritableFont.createFont("Arial Narrow"), 
				10, 
				WritableFont.BOLD,
				false);
		
		//Khoi tao cac Format cho so
		NumberFormat fmtInteger = new NumberFormat("#,##0");
		// Up to two decimals, with trailing zeros dropped: 1234.5 shows as 1,234.5, 0.456 as 0.46,
		// and 1234 as "1,234." in Excel.
		NumberFormat fmtFloat = new NumberFormat("#,##0.##");
		// Always two decimals: 1234.5 shows as 1,234.50.
		NumberFormat fmtFloat2 = new NumberFormat("#,##0.00");
		
		//Khoi tao cac WritableCellFormat cho noi dung
		//Dong tieu de
		HEADER_ROW = createFormat(fntArialBold, 
									Alignment.CENTRE, 
									Border.ALL);
		//Dong tieu de lon
		TITLE_CELL = createFormat(new WritableFont(WritableFont.ARIAL, 
													14, 
													WritableFont.BOLD,
													false), 
									Alignment.CENTRE, 
									Border.NONE);
		//Ghi de can giua
		TITLE_CELL.setVerticalAlignment(VerticalAlignment.CENTRE);
		//Du lieu kieu chuoi
		STRING_DATA = createFormat(fntArial, 
									Alignment.CENTRE, 
									Border.NONE);
		//Du lieu kieu chuoi can trai
		STRING_DATA_LEFT = createFormat(fntArial, 
										Alignment.LEFT, 
										Border.NONE);
		//Du lieu kieu chuoi can phai
		STRING_DATA_RIGHT = createFormat(fntArial, 
											Alignment.RIGHT, 
											Border.NONE);
		
		//Du lieu kieu chuoi dam
		STRING_DATA_BOLD = createFormat(fntArialBold, 
									Alignment.CENTRE, 
									Border.NONE);
		//Du lieu kieu chuoi dam can trai
		STRING_DATA_BOLD_LEFT = createFormat(fntArialBold, 
										Alignment.LEFT, 
										Border.NONE);
		//Du lieu kieu chuoi dam can phai
		STRING_DATA_BOLD_RIGHT = createFormat(fntArialBold, 
											Alignment.RIGHT, 
											Border.NONE);

		//Du lieu kieu chuoi trong than Bang
		STRING_DATA_BODY = createFormat(fntArial, 
										Alignment.LEFT, 
										Border.ALL);
		//Du lieu kieu chuoi trong than Bang can phai
		STRING_DATA_BODY_RIGHT = createFormat(fntArial, 
											Alignment.RIGHT, 
											Border.ALL);
		//Du lieu kieu chuoi trong than Bang can giua
		STRING_DATA_BODY_CENTER = createFormat(fntArial, 
												Alignment.CENTRE, 
												Border.ALL);
		//Du lieu kieu chuoi trong than Bang Dam
		STRING_DATA_BODY_BOLD = createFormat(fntArialBold, 
										Alignment.LEFT, 
										Border.ALL);
		//Du lieu kieu chuoi dam trong than Bang can giua
		STRING_DATA_BODY_BOLD_CENTER = createFormat(fntArialBold, 
												Alignment.CENTRE, 
												Border.ALL);
		//Du lieu kieu chuoi dam trong than Bang can phai
		STRING_DATA_BODY_BOLD_RIGHT = createFormat(fntArialBold, 
											Alignment.RIGHT, 
											Border.ALL);
		
		//Du lieu kieu so nguyen
		INTEGER_DATA = createFormat(fntArialNum, 
										fmtInteger, 
										Alignment.RIGHT, 
										Border.NONE);
		// The _BODY variants differ from their plain twin only by Border.ALL, for cells inside a
		// bordered table.
		INTEGER_DATA_BODY = createFormat(fntArialNum, 
											fmtInteger, 
											Alignment.RIGHT, 
											Border.ALL);
		//Du lieu dang so thuc, toi da 2 chu so le
		DOUBLE_DATA = createFormat(fntArialNum, 
										fmtFloat, 
										Alignment.RIGHT, 
										Border.NONE);
		DOUBLE_DATA_BODY = createFormat(fntArialNum, 
											fmtFloat, 
											Alignment.RIGHT, 
											Border.ALL);
		//Du lieu dang so thuc, 2 chu so le
		DOUBLE_DATA2 = createFormat(fntArialNum, 
										fmtFloat2, 
										Alignment.RIGHT, 
										Border.NONE);
		DOUBLE_DATA_BODY2 = createFormat(fntArialNum, 
											fmtFloat2, 
											Alignment.RIGHT, 
											Border.ALL);
		
		//Du lieu tong dang so nguyen
		TOTAL_INTEGER_DATA = createFormat(fntArialBoldNum, 
										fmtInteger, 
										Alignment.RIGHT, 
										Border.NONE);
		//Du lieu tong dang so nguyen trong than Bang
		TOTAL_INTEGER_DATA_BODY = createFormat(fntArialBoldNum, 
											fmtInteger, 
											Alignment.RIGHT, 
											Border.ALL);
		//Du lieu tong dang so thuc, toi da 2 chu so le
		TOTAL_FLOAT_DATA = createFormat(fntArialBoldNum, 
										fmtFloat, 
										Alignment.RIGHT, 
										Border.NONE);
		TOTAL_FLOAT_DATA_BODY = createFormat(fntArialBoldNum, 
											fmtFloat, 
											Alignment.RIGHT, 
											Border.ALL);
		//Du lieu tong dang so thuc, 2 chu so le
		TOTAL_FLOAT_DATA2 = createFormat(fntArialBoldNum, 
										fmtFloat2, 
										Alignment.RIGHT, 
										Border.NONE);
		TOTAL_FLOAT_DATA_BODY2 = createFormat(fntArialBoldNum, 
											fmtFloat2, 
											Alignment.RIGHT, 
											Border.ALL);
	}
	
	//Cac kieu WritableCellFormat khai bao truc tiep lam bien
	public WritableCellFormat HEADER_ROW = null;
	/**
	 * Every cell written with a field shares that format. To change one cell's look, copy the
	 * format instead of editing the field.
	 */
	public WritableCellFormat TITLE_CELL = null;
	public WritableCellFormat STRING_DATA = null;
	public WritableCellFormat STRING_DATA_LEFT = null;
	public WritableCellFormat STRING_DATA_RIGHT = null;
	public WritableCellFormat STRING_DATA_BOLD = null;
	public WritableCellFormat STRING_DATA_BOLD_LEFT = null;
	public WritableCellFormat STRING_DATA_BOLD_RIGHT = null;
	public WritableCellFormat STRING_DATA_BODY = null;
	public WritableCellFormat STRING_DATA_BODY_RIGHT = null;
	public WritableCellFormat STRING_DATA_BODY_CENTER = null;
	public WritableCellFormat STRING_DATA_BODY_BOLD = null;
	public WritableCellFormat STRING_DATA_BODY_BOLD_RIGHT = null;
	public WritableCellFormat STRING_DATA_BODY_BOLD_CENTER = null;
	public WritableCellFormat INTEGER_DATA = null;
	public WritableCellFormat INTEGER_DATA_BODY = null;
	/**
	 * The DOUBLE formats show up to two decimals. The variants ending in 2 always show exactly
	 * two.
	 */
	public WritableCellFormat DOUBLE_DATA = null;
	public WritableCellFormat DOUBLE_DATA_BODY = null;
	public WritableCellFormat DOUBLE_DATA2 = null;
	public WritableCellFormat DOUBLE_DATA_BODY2 = null;
	/**
	 * The TOTAL formats match the number formats above but use the bold narrow font.
	 */
	public WritableCellFormat TOTAL_INTEGER_DATA = null;
	public WritableCellFormat TOTAL_INTEGER_DATA_BODY = null;
	public WritableCellFormat TOTAL_FLOAT_DATA = null;
	public WritableCellFormat TOTAL_FLOAT_DATA_BODY = null;
	public WritableCellFormat TOTAL_FLOAT_DATA2 = null;
	public WritableCellFormat TOTAL_FLOAT_DATA_BODY2 = null;
	
}
