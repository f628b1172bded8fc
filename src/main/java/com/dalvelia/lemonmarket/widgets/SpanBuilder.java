package com.dalvelia.lemonmarket.widgets;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * Colours a text whose values stand between delimiters: from("共{12}元").delimiters("{}") drops
 * the braces, gives "12" the highlight colour and the rest the normal colour.
 */
public class SpanBuilder {
	private final CharSequence text;
	private char open = '{', close = '}';
	private int highlightColor, normalColor;

	private SpanBuilder(CharSequence text) {
		this.text = text;
	}

	public static SpanBuilder from(CharSequence text) {
		return new SpanBuilder(text);
	}

	/** Two characters: the opening and the closing delimiter. */
	public SpanBuilder delimiters(String pair) {
		open = pair.charAt(0);
		close = pair.charAt(1);
		return this;
	}

	public SpanBuilder highlightColor(int color) {
		highlightColor = color;
		return this;
	}

	public SpanBuilder normalColor(int color) {
		normalColor = color;
		return this;
	}

	public CharSequence build() {
		SpannableStringBuilder sb = new SpannableStringBuilder();
		String s = text.toString();
		int i = 0;
		while (i < s.length()) {
			int o = s.indexOf(open, i);
			int c = o < 0 ? -1 : s.indexOf(close, o + 1);
			if (c < 0) {
				// No further pair: the rest is normal text, an unpaired brace included.
				append(sb, s.substring(i), normalColor);
				break;
			}
			append(sb, s.substring(i, o), normalColor);
			append(sb, s.substring(o + 1, c), highlightColor);
			i = c + 1;
		}
		return sb;
	}

	private static void append(SpannableStringBuilder sb, String part, int color) {
		int start = sb.length();
		sb.append(part);
		if (part.length() > 0) {
			sb.setSpan(new ForegroundColorSpan(color), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}
}
