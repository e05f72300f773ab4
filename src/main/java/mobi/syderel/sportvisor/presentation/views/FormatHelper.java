/*
 * Turns an int into a zero-padded decimal string for display.
 */
package mobi.syderel.sportvisor.presentation.views;

/**
 * Форматирование чисел для вывода.
 */
public class FormatHelper {

	/**
	 * Pads the decimal value with leading zeros to at least digits characters: (5, 2) gives "05",
	 * (2014, 2) gives "2014". A negative value keeps its sign in front of the zeros.
	 */
	public static String intToString(int value, int digits) {
		// Widening to long first gives Integer.MIN_VALUE a positive magnitude. The sign is not
		// counted in digits, so (-7, 3) gives -007.
		String number = String.valueOf(Math.abs((long) value));
		StringBuilder result = new StringBuilder();
		if (value < 0)
			result.append('-');
		for (int i = number.length(); i < digits; i++)
			result.append('0');
		result.append(number);
		return result.toString();
	}
}
