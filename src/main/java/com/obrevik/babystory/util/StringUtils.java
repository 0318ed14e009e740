/*
 * Static text helpers for {n} placeholder substitution, minute:second and byte-size formatting,
 * stripping tags from HTML, and joining arrays with a separator. The methods are independent and
 * share no state.
 */
package com.obrevik.babystory.util;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文字列処理用
 * 
 */
public class StringUtils {

	/**
	 * {0}形式のプレースホルダを引数で置換する
	 * 
	 * @param format
	 *            {0}形式のプレースホルダを含む文字列
	 * @param args
	 *            置換する値の配列
	 * @return format完成文章
	 */
	public static String format(String format, Object[] args) {
		// A null format is treated as empty, so the matcher is never built on null; args is only
		// read once a placeholder has been found.
		if (format == null || "".equals(format)) {
			// 文字列が空白の場合は空白を返す
			format = "";
		}
		String result = format;
		Pattern pattern = Pattern.compile("\\{(\\d+)\\}");
		Matcher matcher = pattern.matcher(format);
		// Matches come from the original format, but replace swaps every copy in result, so
		// "{0}-{0}" with ["a"] gives "a-a"; placeholders whose index is past the array stay as
		// written, and a null element throws NullPointerException.
		while (matcher.find()) {
			int index = Integer.parseInt(matcher.group(1));
			if (index < args.length)
				result = result.replace(matcher.group(), args[index].toString());
		}
		return result;
	}

	/**
	 * 秒数を分:秒の形に変換する
	 *
	 * @param duration 秒数
	 * @return String
	 */
	public static String formatDuration(int duration) {
		int minute, second;
		minute = 0;
		second = duration;
		// Example: 125 gives minute 2 and second 5, printed as "2:05"; below 60 the minute stays
		// 0, so 45 gives "0:45".
		if(duration >= 60) {
			minute = duration/60;
			second = duration - minute * 60;
		}
		return new StringBuilder(String.valueOf(minute))
			.append(":")
			.append(second < 10 ? "0" : "").append(second).toString();

	}

	/**
	 * バイト数をサイズ表記に変換する
	 *
	 * @param fileSize バイト数
	 * @return String
	 */
	public static String formatFileSize(int fileSize) {
		String result = "";

		// Each unit is 1024 of the one below, and the first level whose value is under 1 picks the
		// unit above it: 1536 gives kb 1.5 and prints "1.50KB", while anything under 1024 prints
		// the raw count with "Byte(s)".
		double kb = fileSize / 1024.0;
		if(kb < 1) {
			result = new StringBuilder(String.valueOf(fileSize))
					.append("Byte(s)").toString();
		} else {
			double mb = kb / 1024;
			if(mb < 1) {
				// Building from Double.toString makes the rounding work on the printed digits, so
				// 1.005 rounds half-up to "1.01".
				BigDecimal bigDecimal = new BigDecimal(Double.toString(kb));
				bigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
				result = new StringBuilder(bigDecimal.toPlainString())
						.append("KB").toString();
			} else {
				double gb = mb / 1024;
				if(gb < 1) {
					BigDecimal bigDecimal = new BigDecimal(Double.toString(mb));
					bigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
					result = new StringBuilder(bigDecimal.toPlainString())
							.append("MB").toString();
				} else {
					double tb = gb / 1024;
					if(tb < 1) {
						BigDecimal bigDecimal = new BigDecimal(Double.toString(gb));
						bigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
						result = new StringBuilder(bigDecimal.toPlainString())
								.append("GB").toString();
					} else {
						BigDecimal bigDecimal = new BigDecimal(tb);
						bigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
						result = new StringBuilder(bigDecimal.toPlainString())
								.append("TB").toString();
					}
				}
			}
		}

		return result;
	}

	public static String innerText(String html) {
		// The non-greedy pattern removes each tag on its own, so "<b>a</b>&nbsp;" becomes "a " and
		// then "a" after trim; other entities are left as written.
		return html.replaceAll("<.*?>", "").replace("&nbsp;", " ").trim();
	}

	/**
	 * Returns "" for a null or empty array; later null elements are appended as "null", but a null
	 * first element throws on toString.
	 */
	public static String join(String glue, Integer[] elements) {
		String result = "";
		if (elements != null && elements.length > 0) {
			StringBuilder elementsStr = new StringBuilder(
					elements[0].toString());
			for (int i = 1, size = elements.length; i < size; i++) {
				elementsStr.append(glue).append(elements[i]);
			}
			result = elementsStr.toString();
		}
		return result;
	}

	/**
	 * Same joining as the Integer version, e.g. "," with ["a","b"] gives "a,b"; a null first
	 * element throws in the StringBuilder constructor.
	 */
	public static String join(String glue, String[] elements) {
		String result = "";
		if (elements != null && elements.length > 0) {
			StringBuilder elementsStr = new StringBuilder(
					elements[0]);
			for (int i = 1, size = elements.length; i < size; i++) {
				elementsStr.append(glue).append(elements[i]);
			}
			result = elementsStr.toString();
		}
		return result;
	}

	/**
	 * 秒数を分秒の形に変換する
	 * @param second 秒数
	 * @return M:SS
	 */
	public static String secondsToString(int second) {
		// Minutes are not capped at 59, so 3725 gives "62:05".
		String result = new StringBuilder(String.valueOf(second / 60)).append(":").toString();
		int ss = second % 60;
		StringBuilder sb = new StringBuilder(result);
		if (ss < 10) sb.append("0").append(ss);
		else sb.append(ss);
		return sb.toString();
	}
}
