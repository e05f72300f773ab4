/*
 * Callback contract that delivers a selected menu position as an integer index.
 */
package mobi.syderel.sportvisor.presentation.interfaces;

public interface IBottomMenuListener {
	public void onBottomMenuSelect(int position);
}
