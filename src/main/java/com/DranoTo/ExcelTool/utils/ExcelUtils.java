/*
 * Reads Excel workbooks with Apache POI and turns single cells into typed values. The file suffix
 * picks the workbook format. The cell helpers build on one another: intValue wraps doubleValue,
 * and the three type-driven converters send "int" and "#int" through intValue. A type name such as
 * "string", "float", "boolean" or an array form chooses how a cell's text is rendered, either as
 * quoted brace-delimited text or as Java objects such as lists and maps. A null cell is found by
 * joining it with an empty string, so a null cell and a cell whose text is "null" both take the
 * type's default.
 */
package com.DranoTo.ExcelTool.utils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * All members are static and the class keeps no state, so the methods can be called in any order.
 */
public class ExcelUtils { 
	
	/**
	 * Returned by doubleValue when reading a numeric value throws, so intValue then yields -1 as
	 * well.
	 */
	public static final int CELL_VALUE_ERROR = -1;
	/**
	 * Buffer size in bytes for reading included files: 50 * 1024 * 1024 = 52,428,800, allocated
	 * anew on each call.
	 */
	public static final int BUFF_SIZE = 50 * 1024 * 1024;
	public static final String SUFFIX_XLS = ".xls";
	public static final String SUFFIX_XLSX = ".xlsx";
	
	/** 是否是Excel文件 */
	public static boolean isExcel(String name) {
		// A null name or a name without a dot is not treated as Excel.
		if (null != name && name.lastIndexOf(".") >= 0) {
			// The suffix runs from the last dot and is trimmed and lower-cased, so "Report.XLSX "
			// gives ".xlsx" and matches.
			String fileType = name.substring(name.lastIndexOf("."), name.length()).trim().toLowerCase();
			return SUFFIX_XLS.equals(fileType) || SUFFIX_XLSX.equals(fileType);
		} else {
			return false;
		}
	}
	
	/** 获取Excel文件工作簿 */
	public static Workbook workbook(String excel) {
		return workbook(new File(excel));
	}
	
	/*** 获取Excel文件工作簿 */
	public static Workbook workbook(File excel) {
		Workbook workbook = null;
		// A null file skips loading and returns null.
		if (null != excel) {
			String fileType = getFileSuffix(excel.getName());
			try (FileInputStream fileStream = new FileInputStream(excel)) {
				// ".xls" uses the binary HSSF format and ".xlsx" the XML-based XSSF format. Any
				// other suffix leaves workbook null, which is then returned.
				if (SUFFIX_XLS.equals(fileType)) {
					workbook = new HSSFWorkbook(fileStream);
				} else if (SUFFIX_XLSX.equals(fileType)) {
					workbook = new XSSFWorkbook(fileStream);
				}
			} catch (FileNotFoundException e) {
				// I/O failures are rethrown unchecked, with the file in the message, so callers
				// need no checked exception handling.
				throw new RuntimeException(excel + "，文件找不到。");
			} catch (IOException e) {
				throw new RuntimeException(excel + "，文件读取失败。");
			}
		}	
		return workbook;
	}
	
	/** 获取单元格对应的Number内容 */
	public static double doubleValue(Cell cell) {
		// If reading fails, for example on a cell that does not hold a number, the stack trace is
		// printed and CELL_VALUE_ERROR is returned instead of throwing.
		try {
			return cell.getNumericCellValue();
		} catch (Exception e) {
			e.printStackTrace();
			return CELL_VALUE_ERROR;
		}
	}
	
	/** 获取单元格对应的Number内容 */
	public static int intValue(Cell cell) {
		if (null == cell) {
			return 0;
		} else {
			// The cast truncates toward zero: 3.9 gives 3 and -2.5 gives -2.
			return (int) doubleValue(cell);
		}
	}
	
	/** 获取单元格的String内容*/
	public static String stringValue(Cell cell) {
		// Relies on the cell's own text form, so a numeric cell reads like "5.0".
		return cell.toString();
	}
	
	/** 获取单元格的String内容，以includeFileFlag开头的单元格内容表示一个文件，会读取并返回文件内容。
	 * @throws RuntimeException 文件无法读取*/
	public static String stringValue(Cell cell, String includeFileFlag, File parentDir) {
		String value = cell.toString();
		// Included-file syntax is the flag followed by a colon and a path relative to parentDir.
		// With flag "@file", the text "@file:data/a.txt" reads parentDir/data/a.txt.
		if (value.startsWith(includeFileFlag)) {
			// If there is no colon, indexOf returns -1 and substring(0) keeps the whole text as
			// the path.
			String path = value.substring(value.indexOf(':') + 1);
			File file = new File(parentDir, path);
			try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(file));
					ByteArrayOutputStream out = new ByteArrayOutputStream()) {
				byte[] buff = new byte[BUFF_SIZE];
				int len;
				while ((len = in.read(buff)) != -1) {
					out.write(buff, 0, len);
				}
				// Bytes are decoded with the platform default charset.
				value = out.toString();
			} catch (FileNotFoundException e) {
				// Missing or unreadable files are reported with the cell's zero-based row and
				// column.
				throw new RuntimeException("单元格（" + cell.getRowIndex() + "，" + cell.getColumnIndex() + "），" + "\"" + path + "\"" + "文件不存在。");
			} catch (IOException e) {
				throw new RuntimeException("单元格（" + cell.getRowIndex() + "，" + cell.getColumnIndex() + "），" + "\"" + path + "\"" + "文件读取失败。");
			}
		}
		return value;
	}
	
	/**
	 * Only "string", "int" and "#int" are handled; any other type returns an empty string. Strings
	 * come back quoted, and numbers as boxed Integers.
	 */
	public static Object DynamicValue(Cell cell, String type){
		switch (type) {
		case "string":			
			if ("null".equals(cell + "")) {
				return "\"\"";
			}else{
				return String.format("\"%s\"", cell.toString());
			}
		case "int":
			if ("null".equals(cell + "")) {
				return 0;
			} else {
				return intValue(cell);
			}
		case "#int":
			if ("null".equals(cell + "")) {
				return 0;
			} else {
				return intValue(cell);
			}			
		default:
			return "";
		}
	}
	
	/**
	 * Renders the cell as literal text: strings in double quotes, arrays in braces, and "nil" for
	 * a null array cell. Types not listed return an empty string.
	 */
	public static String stringValue(Cell cell, String type){
		switch (type) {
		case "string":			
			if ("null".equals(cell + "")) {
				return "\"\"";
			}else{
				return String.format("\"%s\"", cell.toString());
			}
		case "int":
			if ("null".equals(cell + "")) {
				return "0";
			} else {
				return intValue(cell) + "";
			}
		case "#int":
			if ("null".equals(cell + "")) {
				return "0";
			} else {
				return intValue(cell) + "";
			}
		case "float":
			if ("null".equals(cell + "")) {
				return "0";
			} else {
				// The text goes through Float and back, so "2" becomes "2.0". Text that is not
				// numeric throws NumberFormatException.
				return Float.parseFloat(cell.toString()) + "";
			}
		case "boolean":
			if ("null".equals(cell + "")) {
				return "false";
			} else if (cell.toString().toLowerCase().equals("true")) {
				return "true";
			} else if (cell.toString().toLowerCase().equals("false")) {
				return "false";
			} else if (cell.toString().toLowerCase().equals("1") || cell.toString().equals("1.0")) {
				return "true";
			} else {
				return "false";
			}
		case "array<s>":
			{
				if ("null".equals(cell + "")) {
					return "nil";
				}
				String value = "{";
				// String.split drops trailing empty parts, and empty inner parts are skipped, so
				// "a,,b," gives {"a","b"}.
				String [] values = cell.toString().split(",");
				for (int i = 0; i < values.length; i++) {
					if (!values[i].isEmpty()) {
						value += "\"" + values[i] + "\"";
						if (i < values.length-1) {
							value += ",";
						}
					}
				}
				value += "}";
				return value;
			}
		case "array<i>":
			{
				if ("null".equals(cell + "")) {
					return "nil";
				}
				String valuei = "{";
				String [] valuesi = cell.toString().split(",");
				for (int i = 0; i < valuesi.length; i++) {
					if (!valuesi[i].isEmpty()) {
						// Each item is parsed as a double and truncated, so "1,2.0,3.7" gives
						// {1,2,3}.
						valuei += (int)Double.parseDouble(valuesi[i]);
						if (i < valuesi.length-1) {
							valuei += ",";
						}
					}
				}
				valuei += "}";
				return valuei;
			}
		case "array<s,s>":
			{
				if ("null".equals(cell + "")) {
					return "nil";
				}
				String backvalue = "{";
				// Pair forms expect entries separated by '#', each entry being "first,second".
				// Only the first two fields are used.
				String [] backvalues = cell.toString().split("#");
				for (int i = 0; i < backvalues.length; i++) {
					if (!backvalues[i].isEmpty()) {
						String []backVValues = backvalues[i].split(",");
						// Each pair is appended with a trailing comma that is cut off after the
						// loop.
						backvalue += "{\"" + backVValues[0] + "\"," + "\"" + backVValues[1] + "\"},";
					}
				}
				// Cuts the last comma, which is the one after the final pair. For "a,b#c,d":
				// {{"a","b"},{"c","d"}, then the closing brace is added.
				backvalue = backvalue.substring(0,backvalue.lastIndexOf(","));
				backvalue += "}";
				return backvalue;
			}
		case "array<s,i>":
			{
				if ("null".equals(cell + "")){
					return "nil";
				}
				String backvaluesi = "{";
				String [] backvaluessi = cell.toString().split("#");
				for (int i = 0; i < backvaluessi.length; i++) {
					if (!backvaluessi[i].isEmpty()) {
						String []backVValuessi = backvaluessi[i].split(",");
						// The second field is copied unquoted, so "hp,10#mp,5" gives
						// {{"hp",10},{"mp",5}}.
						backvaluesi += "{\"" + backVValuessi[0] + "\"," +  backVValuessi[1] + "},";
					}
				}
				backvaluesi = backvaluesi.substring(0,backvaluesi.lastIndexOf(","));
				backvaluesi += "}";
				return backvaluesi;
			}
		case "array<i,s>":
			{
				if ("null".equals(cell + "")) {
					return "nil";
				}
				String backvalueis = "{";
				String [] backvaluesis = cell.toString().split("#");
				for (int i = 0; i < backvaluesis.length; i++) {
					if (!backvaluesis[i].isEmpty()) {
						String []backVValuesis = backvaluesis[i].split(",");
						backvalueis += "{" + backVValuesis[0] +",\"" + backVValuesis[1] + "\"},";
					}
				}
				backvalueis = backvalueis.substring(0,backvalueis.lastIndexOf(","));
				backvalueis += "}";
				return backvalueis;
			}
		case "array<i,i>":
			{
				if ("null".equals(cell + "")) {
					return "nil";
				}
				String backvalueii = "{";
				String [] backvaluesii = cell.toString().split("#");
				for (int i = 0; i < backvaluesii.length; i++) {
					if (!backvaluesii[i].isEmpty()) {
						String []backVValuesii = backvaluesii[i].split(",");
						// Both fields are copied as text without numeric parsing, unlike array<i>.
						backvalueii += "{" + backVValuesii[0] +"," +backVValuesii[1] + "},";
					}
				}
				backvalueii = backvalueii.substring(0,backvalueii.lastIndexOf(","));
				backvalueii += "}";
				return backvalueii;
			}
		default:
			return "";
		}
	}
	
	/**
	 * Returns Java objects: String, Integer, Float, List or HashMap. For "boolean" it returns the
	 * strings "true" and "false", and for a null array cell the string "nil".
	 */
	public static Object JsonValue(Cell cell, String type){
		switch (type) {
		case "string":			
			if ("null".equals(cell + "")) {
				return "";
			}else{
				return cell.toString();
			}
			
		case "int":
			if ("null".equals(cell + "")) {
				return 0;
			} else {
				return intValue(cell);
			}
		case "#int":
			if ("null".equals(cell + "")) {
				return 0;
			} else {
				return intValue(cell);
			}
		case "float":
			if ("null".equals(cell + "")) {
				// A null cell yields Integer 0, while a filled cell yields a Float.
				return 0;
			} else {
				return Float.parseFloat(cell.toString());
			}
		case "boolean":
			if ("null".equals(cell + "")) {
				return "false";
			} else if (cell.toString().toLowerCase().equals("true")) {
				return "true";
			} else if (cell.toString().toLowerCase().equals("false")) {
				return "false";
			} else if (cell.toString().toLowerCase().equals("1") || cell.toString().equals("1.0")) {
				return "true";
			} else {
				return "false";
			}
		case "array<s>":
			{
				if ("null".equals(cell + "")) {
					return "nil";
				}
				List<String> value = new ArrayList<String>();
				String [] values = cell.toString().split(",");
				for (int i = 0; i < values.length; i++) {
					if (!values[i].isEmpty()) {
						value.add(values[i]);
					}
				}
				return value;
			}
		case "array<i>":
			{
				if ("null".equals(cell + "")) {
					return "nil";
				}
				List<Integer> valuei = new ArrayList<Integer>(); 
				String [] valuesi = cell.toString().split(",");
				for (int i = 0; i < valuesi.length; i++) {
					if (!valuesi[i].isEmpty()) {
						// Same truncation as the text form: "1,2.0" gives [1, 2].
						valuei.add((int)Double.parseDouble(valuesi[i]));
					}
				}
				return valuei;
			}
		case "array<s,s>":
			{
				if ("null".equals(cell + "")) {
					return "nil";
				}
				HashMap<String, String> backvalue = new HashMap<String, String>();
				String [] backvalues = cell.toString().split("#");
				for (int i = 0; i < backvalues.length; i++) {
					if (!backvalues[i].isEmpty()) {
						String []backVValues = backvalues[i].split(",");
						// Pairs go into a HashMap, so a repeated key keeps its last value and
						// entry order is not preserved.
						backvalue.put(backVValues[0], backVValues[1]);
					}
				}
				return backvalue;
			}
		case "array<s,i>":
			{
				if ("null".equals(cell + "")){
					return "nil";
				}
				HashMap<String, Integer> backvaluesi = new HashMap<String, Integer>();
				String [] backvaluessi = cell.toString().split("#");
				for (int i = 0; i < backvaluessi.length; i++) {
					if (!backvaluessi[i].isEmpty()) {
						String []backVValuessi = backvaluessi[i].split(",");
						// The value must be an integer literal such as "5". A value like "5.0"
						// throws NumberFormatException.
						backvaluesi.put(backVValuessi[0], Integer.parseInt(backVValuessi[1]));
					}
				}
				return backvaluesi;
			}
		case "array<i,s>":
			{
				if ("null".equals(cell + "")) {
					return "nil";
				}
				HashMap<String, String> backvalueis = new HashMap<String, String>();
				String [] backvaluesis = cell.toString().split("#");
				for (int i = 0; i < backvaluesis.length; i++) {
					if (!backvaluesis[i].isEmpty()) {
						String []backVValuesis = backvaluesis[i].split(",");
						// Keys stay strings even for the "i" key forms, so "1,a" stores the key
						// "1".
						backvalueis.put(backVValuesis[0], backVValuesis[1]);
					}
				}
				return backvalueis;
			}
		case "array<i,i>":
			{
				if ("null".equals(cell + "")) {
					return "nil";
				}
				HashMap<String, Integer> backvalueii = new HashMap<String, Integer>();
				String [] backvaluesii = cell.toString().split("#");
				for (int i = 0; i < backvaluesii.length; i++) {
					if (!backvaluesii[i].isEmpty()) {
						String []backVValuesii = backvaluesii[i].split(",");
						backvalueii.put(backVValuesii[0],Integer.parseInt(backVValuesii[1]));
					}
				}
				return backvalueii;
			}
		default:
			return "";
		}
	}
	
	/** 获取文件后缀 */
	private static String getFileSuffix(String filename) {
		// Takes the suffix from the last dot, trimmed and lower-cased, in the same way as isExcel.
		return filename.substring(filename.lastIndexOf("."), filename.length()).trim().toLowerCase();
	}

}
