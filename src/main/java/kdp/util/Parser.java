/*
 * Reads job input. parseComm loads key=value lines through Properties. parseA reads one row of
 * doubles per non-blank line, and parseB flattens those rows into one vector.
 */
package kdp.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Reads Command.txt (key=value lines) and matrix files (rows of space-separated numbers).
 */
public class Parser {
	public static Properties parseComm(File file) throws IOException {
		Properties comm = new Properties();
		FileReader reader = new FileReader(file);
		comm.load(reader);
		reader.close();
		return comm;
	}

	/**
	 * Blank lines are skipped, but rows are kept at whatever length they were read; a word that is
	 * not a number throws NumberFormatException from parseRow.
	 */
	public static double[][] parseA(File file) throws IOException {
		ArrayList<double[]> rows = new ArrayList<double[]>();
		BufferedReader reader = new BufferedReader(new FileReader(file));
		String line;
		while ((line = reader.readLine()) != null) {
			if (!line.trim().isEmpty()) {
				rows.add(parseRow(line));
			}
		}
		reader.close();
		return rows.toArray(new double[rows.size()][]);
	}

	/**
	 * Numbers are taken row by row, so "10 12" on one line and "10" and "12" on two lines both
	 * give [10, 12].
	 */
	public static double[] parseB(File file) throws IOException {
		ArrayList<Double> values = new ArrayList<Double>();
		for (double[] row : parseA(file)) {
			for (double d : row) {
				values.add(d);
			}
		}
		double[] result = new double[values.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = values.get(i);
		}
		return result;
	}

	private static double[] parseRow(String line) {
		// Trimming first keeps leading spaces from producing an empty first word, and splitting on
		// runs of whitespace allows several spaces or tabs between numbers.
		String[] words = line.trim().split("\\s+");
		double[] row = new double[words.length];
		for (int i = 0; i < words.length; i++) {
			row[i] = Double.parseDouble(words[i]);
		}
		return row;
	}
}
