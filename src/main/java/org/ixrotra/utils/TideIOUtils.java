/*
 * Formats int arrays, double arrays and nested number lists as length-prefixed text such as 3:{1,
 * 2, 3}, and appends log lines to a file while echoing them to standard output.
 */
package org.ixrotra.utils;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.util.List;

public class TideIOUtils {

	public static String arrayToString(int[] x) {
		StringBuffer bs = new StringBuffer();
		int len = x.length;
		bs.append(len).append(":{");
		for (int i = 0; i < len; i++) {
			bs.append(x[i]);
			if (i < len - 1)
				bs.append(", ");
		}
		bs.append("}");
		return bs.toString();
	}

	public static String arrayToString(double[] x) {
		return arrayToString(x, 6);
	}

	/**
	 * Always prints exactly fractionDigits decimals, using the default locale's symbols and
	 * grouping; {0.5} with 6 digits gives 1:{0.500000}.
	 */
	public static String arrayToString(double[] x, int fractionDigits) {
		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(fractionDigits);
		df.setMinimumFractionDigits(fractionDigits);
		StringBuffer bs = new StringBuffer();
		int len = x.length;
		bs.append(len).append(":{");
		for (int i = 0; i < len; i++) {
			bs.append(df.format(x[i]));
			if (i < len - 1) {
				bs.append(", ");
			}
		}
		bs.append("}");
		return bs.toString();
	}

	public static String listListToString(List<? extends List<? extends Number>> something) {
		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(6);
		df.setMinimumFractionDigits(6);
		StringBuilder sb = new StringBuilder();
		int len = something.size();
		sb.append(len).append(":{");
		for (int i = 0; i < len; i++) {
			List<?> sub = something.get(i);
			int subLen = sub.size();
			sb.append(subLen).append(":{");
			for (int j = 0; j < subLen; j++) {
				// Only Integer elements print as whole numbers; any other Number gets six
				// decimals, so [[1, 2], [0.5]] gives 2:{2:{1, 2}, 1:{0.500000}}.
				if (sub.get(j).getClass() == Integer.class) {
					sb.append(sub.get(j));
				} else {
					sb.append(df.format(sub.get(j)));
				}
				if (j < subLen - 1) {
					sb.append(", ");
				}
			}
			sb.append("}");
			if (i < len - 1) {
				sb.append(", ");
			}
		}
		sb.append("}");
		return sb.toString();
	}

	/**
	 * With a null path the text is only printed; otherwise it is appended to the file, and a write
	 * failure is reported on standard error without being rethrown.
	 */
	public static void saveLog(String path, String s) {
		if (path != null) {
			try (PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(path, true)))) {
				out.println(s);
			} catch (IOException e) {
				System.err.println(e);
			}
		}
		System.out.println(s);
	}
}
