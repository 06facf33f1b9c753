/*
 * Prints the first sheet of the Excel workbook named by the first argument. Row 0 holds a type
 * name for each column. Every later row is printed twice: once as a Lua table of literals and once
 * as a list of JSON values. Each cell is converted through ExcelUtils according to its column's
 * type.
 */
package com.DranoTo.ExcelTool;

import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

import com.DranoTo.ExcelTool.utils.ExcelUtils;

/** 示例：第一页的第一行是各列的类型，其后每一行打印为Lua表和JSON值。 */
public class Example {

	public static void main(String[] args) throws Exception {
		// A missing argument, or a name without an Excel suffix, exits with status 1 before
		// anything is opened.
		if (args.length == 0 || !ExcelUtils.isExcel(args[0])) {
			System.err.println("Not an Excel file (.xls or .xlsx): " + (args.length == 0 ? "" : args[0]));
			System.exit(1);
		}
		try (Workbook workbook = ExcelUtils.workbook(args[0])) {
			Sheet sheet = workbook.getSheetAt(0);
			Row types = sheet.getRow(0);
			for (int r = 1; r <= sheet.getLastRowNum(); r++) {
				Row row = sheet.getRow(r);
				// Rows that were never created come back null and print nothing.
				if (null == row) {
					continue;
				}
				List<String> lua = new ArrayList<String>();
				List<Object> json = new ArrayList<Object>();
				// The header row sets the column count, so cells past its last cell are ignored.
				for (int c = 0; c < types.getLastCellNum(); c++) {
					String type = ExcelUtils.stringValue(types.getCell(c));
					Cell cell = row.getCell(c);
					// A missing cell passes null, which the tests expect to become the type's
					// default, such as 0 or nil.
					lua.add(ExcelUtils.stringValue(cell, type));
					json.add(ExcelUtils.JsonValue(cell, type));
				}
				System.out.println("{" + String.join(",", lua) + "}");
				System.out.println(json);
			}
		}
	}
}
