/*
 * Replaces HTML character references in one left-to-right pass. At each '&' it finds the next ';',
 * and if the text between them is a known name or a numeric reference, the decoded text is
 * appended and scanning resumes after the ';'. Otherwise the '&' is copied literally.
 */
package com.lantebex.app.helper.caldavo;

/**
 * HTML 实体还原：&lt; &gt; &amp; &quot; &apos; &nbsp; 和 &#NN; &#xHH;
 */
public class HTMLDecoder {

	public static String decode(String text) {
		// Returns null unchanged, and returns text with no '&' as the same instance.
		if (text == null || text.indexOf('&') < 0) {
			return text;
		}
		StringBuilder sb = new StringBuilder(text.length());
		int i = 0;
		while (i < text.length()) {
			char c = text.charAt(i);
			int semi = c == '&' ? text.indexOf(';', i) : -1;
			// Requires a non-empty name and a ';' at most 10 characters after the '&'. For
			// example, "a&lt;b" gives "a<b", while "&;" stays literal.
			if (semi > i + 1 && semi - i <= 10) {
				String entity = text.substring(i + 1, semi);
				String value = decodeEntity(entity);
				if (value != null) {
					sb.append(value);
					i = semi + 1;
					continue;
				}
			}
			sb.append(c);
			i++;
		}
		return sb.toString();
	}

	private static String decodeEntity(String entity) {
		if (entity.equals("lt")) {
			return "<";
		} else if (entity.equals("gt")) {
			return ">";
		} else if (entity.equals("amp")) {
			return "&";
		} else if (entity.equals("quot")) {
			return "\"";
		} else if (entity.equals("apos")) {
			return "'";
		} else if (entity.equals("nbsp")) {
			return " ";
		} else if (entity.startsWith("#")) {
			try {
				int code;
				if (entity.startsWith("#x") || entity.startsWith("#X")) {
					code = Integer.parseInt(entity.substring(2), 16);
				} else {
					code = Integer.parseInt(entity.substring(1));
				}
				// A malformed number or a code point outside Unicode throws and is caught below,
				// which leaves the reference literal.
				return new String(Character.toChars(code));
			} catch (Exception e) {
				return null;
			}
		}
		return null;
	}
}
