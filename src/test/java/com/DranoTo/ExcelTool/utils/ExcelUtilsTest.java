/*
 * Checks ExcelUtils against cells and files built in memory and in a JUnit temporary folder. Cells
 * come from the cell helper, which appends each value to one row, so every test sees cells at row
 * 3 and columns 0, 1, 2 and so on. The write helper saves a real .xls or .xlsx file so that
 * opening by suffix can be checked. The tests also expect the Lua literal, JSON value and per-type
 * default for each supported type, and an empty result for unknown types.
 */
package com.DranoTo.ExcelTool.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExcelUtilsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * JUnit makes a new instance for each test, so each test starts with an empty row at index 3.
	 */
	private final Row row = new XSSFWorkbook().createSheet().createRow(3);

	private Cell cell(Object value) {
		// getLastCellNum is -1 on an empty row and one past the last index otherwise. The first
		// cell therefore lands at column 0, the next at 1, and so on.
		Cell cell = row.createCell(Math.max(row.getLastCellNum(), 0));
		if (value instanceof Number) {
			// Every number is stored as a double, so cell(5) holds 5.0.
			cell.setCellValue(((Number) value).doubleValue());
		} else if (value instanceof Boolean) {
			cell.setCellValue((Boolean) value);
		} else {
			cell.setCellValue((String) value);
		}
		return cell;
	}

	private File write(String name, Workbook workbook) throws Exception {
		File file = new File(folder.getRoot(), name);
		// Closes the given workbook once it is saved with one sheet named "s".
		try (Workbook w = workbook; FileOutputStream out = new FileOutputStream(file)) {
			w.createSheet("s");
			w.write(out);
		}
		return file;
	}

	@Test
	public void isExcel() {
		assertTrue(ExcelUtils.isExcel("items.xls"));
		// Expects case to be ignored and the trailing space to be trimmed; plain "xlsx" has no dot
		// suffix and is rejected.
		assertTrue(ExcelUtils.isExcel("a.b.XLSX "));
		assertFalse(ExcelUtils.isExcel("notes.txt"));
		assertFalse(ExcelUtils.isExcel("xlsx"));
		assertFalse(ExcelUtils.isExcel(null));
	}

	@Test
	public void workbookOpensXlsAndXlsx() throws Exception {
		// The first call passes a path String and the second a File, covering both overloads.
		assertTrue(ExcelUtils.workbook(write("a.XLS", new HSSFWorkbook()).getPath()) instanceof HSSFWorkbook);
		assertTrue(ExcelUtils.workbook(write("b.xlsx", new XSSFWorkbook())) instanceof XSSFWorkbook);
	}

	@Test
	public void workbookGivesNullForNullFileOrAnotherSuffix() throws Exception {
		// A null file and a non-Excel suffix give null rather than an exception.
		assertNull(ExcelUtils.workbook((File) null));
		assertNull(ExcelUtils.workbook(folder.newFile("notes.txt")));
	}

	@Test
	public void missingWorkbookThrows() {
		File missing = new File(folder.getRoot(), "missing.xlsx");
		try {
			ExcelUtils.workbook(missing);
			fail();
		} catch (RuntimeException e) {
			// Expects the message to be the file's path followed by a fixed suffix.
			assertEquals(missing + "，文件找不到。", e.getMessage());
		}
	}

	@Test
	public void numbers() {
		// Expects truncation toward zero, so 2.9 gives 2 and -2.9 gives -2; a null cell gives 0.
		assertEquals(2.9, ExcelUtils.doubleValue(cell(2.9)), 0);
		assertEquals(2, ExcelUtils.intValue(cell(2.9)));
		assertEquals(-2, ExcelUtils.intValue(cell(-2.9)));
		assertEquals(0, ExcelUtils.intValue(null));
	}

	@Test
	public void cellWithNoNumberGivesError() {
		assertEquals(ExcelUtils.CELL_VALUE_ERROR, ExcelUtils.doubleValue(cell("abc")), 0);
		assertEquals(ExcelUtils.CELL_VALUE_ERROR, ExcelUtils.intValue(cell("abc")));
	}

	@Test
	public void text() {
		assertEquals("potion", ExcelUtils.stringValue(cell("potion")));
	}

	@Test
	public void textOrIncludedFile() throws Exception {
		Files.write(folder.newFile("inc.txt").toPath(), "return 42".getBytes());
		// Expects text starting with "@file:" to name a file under the given folder and return its
		// contents; other text is returned unchanged.
		assertEquals("return 42", ExcelUtils.stringValue(cell("@file:inc.txt"), "@file", folder.getRoot()));
		assertEquals("plain", ExcelUtils.stringValue(cell("plain"), "@file", folder.getRoot()));
	}

	@Test
	public void missingIncludedFileThrows() {
		try {
			ExcelUtils.stringValue(cell("@file:none.txt"), "@file", folder.getRoot());
			fail();
		} catch (RuntimeException e) {
			// Expects the position (3，0) because this is the first cell created on row 3.
			assertEquals("单元格（3，0），\"none.txt\"文件不存在。", e.getMessage());
		}
	}

	@Test
	public void dynamicValue() {
		assertEquals("\"potion\"", ExcelUtils.DynamicValue(cell("potion"), "string"));
		assertEquals("\"50%\"", ExcelUtils.DynamicValue(cell("50%"), "string"));
		assertEquals(5, ExcelUtils.DynamicValue(cell(5), "int"));
		// Expects "#int" to behave like "int" and both to give an Integer.
		assertEquals(6, ExcelUtils.DynamicValue(cell(6), "#int"));
	}

	@Test
	public void luaLiteralByType() {
		assertEquals("\"a\"", ExcelUtils.stringValue(cell("a"), "string"));
		assertEquals("\"50%\"", ExcelUtils.stringValue(cell("50%"), "string"));
		assertEquals("5", ExcelUtils.stringValue(cell(5.7), "int"));
		assertEquals("1.5", ExcelUtils.stringValue(cell(1.5), "float"));
		assertEquals("true", ExcelUtils.stringValue(cell(true), "boolean"));
		// Expects true, "1" or 1 to give true and any other text such as "no" to give false.
		assertEquals("true", ExcelUtils.stringValue(cell("1"), "boolean"));
		assertEquals("true", ExcelUtils.stringValue(cell(1), "boolean"));
		assertEquals("false", ExcelUtils.stringValue(cell("no"), "boolean"));
		// Expects items split on commas with empty items dropped; array<i> truncates each item, so
		// 2.7 gives 2.
		assertEquals("{\"a\",\"b\"}", ExcelUtils.stringValue(cell("a,,b"), "array<s>"));
		assertEquals("{1,2}", ExcelUtils.stringValue(cell("1.0,2.7"), "array<i>"));
	}

	@Test
	public void pairArrays() {
		// Pairs are separated by '#', and key from value by ','.
		Cell pairs = cell("a,1#b,2");
		assertEquals("{{\"a\",\"1\"},{\"b\",\"2\"}}", ExcelUtils.stringValue(pairs, "array<s,s>"));
		assertEquals("{{\"a\",1},{\"b\",2}}", ExcelUtils.stringValue(pairs, "array<s,i>"));
		assertEquals("{{1,\"a\"},{2,\"b\"}}", ExcelUtils.stringValue(cell("1,a#2,b"), "array<i,s>"));
		assertEquals("{{1,2},{3,4}}", ExcelUtils.stringValue(cell("1,2#3,4"), "array<i,i>"));
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("a", "1");
		map.put("b", "2");
		assertEquals(map, ExcelUtils.JsonValue(pairs, "array<s,s>"));
		// Expects map keys to stay strings even when the first type is i; only the second type
		// changes the value, here to Integer.
		assertEquals(map, ExcelUtils.JsonValue(pairs, "array<i,s>"));
		map.put("a", 1);
		map.put("b", 2);
		assertEquals(map, ExcelUtils.JsonValue(pairs, "array<s,i>"));
		assertEquals(map, ExcelUtils.JsonValue(pairs, "array<i,i>"));
	}

	@Test
	public void jsonValueByType() {
		assertEquals("a", ExcelUtils.JsonValue(cell("a"), "string"));
		assertEquals("50%", ExcelUtils.JsonValue(cell("50%"), "string"));
		assertEquals(5, ExcelUtils.JsonValue(cell(5.7), "int"));
		// Expects float to give a Float and boolean to give the string "true".
		assertEquals(1.5f, ExcelUtils.JsonValue(cell(1.5), "float"));
		assertEquals("true", ExcelUtils.JsonValue(cell(true), "boolean"));
		assertEquals("true", ExcelUtils.JsonValue(cell(1), "boolean"));
		assertEquals(Arrays.asList("a", "b"), ExcelUtils.JsonValue(cell("a,,b"), "array<s>"));
		assertEquals(Arrays.asList(1, 2), ExcelUtils.JsonValue(cell("1.0,2.7"), "array<i>"));
	}

	@Test
	public void emptyCellGivesDefault() {
		assertEquals("\"\"", ExcelUtils.DynamicValue(null, "string"));
		assertEquals(0, ExcelUtils.DynamicValue(null, "int"));
		String[] types = {"string", "int", "float", "boolean", "array<s>", "array<i,i>"};
		// The three arrays run in parallel: each type with its expected Lua and JSON default for a
		// null cell.
		String[] lua = {"\"\"", "0", "0", "false", "nil", "nil"};
		Object[] json = {"", 0, 0, "false", "nil", "nil"};
		for (int i = 0; i < types.length; i++) {
			assertEquals(lua[i], ExcelUtils.stringValue(null, types[i]));
			assertEquals(json[i], ExcelUtils.JsonValue(null, types[i]));
		}
	}

	@Test
	public void unknownTypeGivesEmpty() {
		// Expects "float" to be unknown to DynamicValue even though stringValue and JsonValue
		// accept it.
		assertEquals("", ExcelUtils.DynamicValue(cell("a"), "float"));
		assertEquals("", ExcelUtils.stringValue(cell("a"), "double"));
		assertEquals("", ExcelUtils.JsonValue(cell("a"), "double"));
	}
}
