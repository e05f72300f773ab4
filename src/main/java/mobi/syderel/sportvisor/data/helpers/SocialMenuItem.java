/*
 * Holds one social menu entry: a name key, a display title, an icon value, optional extra text and
 * a red flag, each set through one of four constructors or the setters.
 */
package mobi.syderel.sportvisor.data.helpers;

public class SocialMenuItem {
	
	/**
	 * Only AddInfo and Red can keep these defaults, since every constructor sets name, title and
	 * icon; AddInfo stays "" and Red stays false when a constructor does not take them.
	 */
	private String Name = "";
	private String Title = "";
	private int Icon = -1;
	private String AddInfo = "";
	private boolean Red = false;
	
	public SocialMenuItem(String name, String title, int icon) {
		Name = name;
		Title = title;
		Icon = icon;
	}

	public SocialMenuItem(String name, String title, int icon, String addInfo) {
		Name = name;
		Title = title;
		Icon = icon;
		AddInfo = addInfo;
	}

	public SocialMenuItem(String name, String title, int icon, String addInfo, boolean red) {
		Name = name;
		Title = title;
		Icon = icon;
		AddInfo = addInfo;
		Red = red;
	}

	public SocialMenuItem(String name, String title, int icon, boolean red) {
		Name = name;
		Title = title;
		Icon = icon;
		Red = red;
	}

	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public String getTitle() {
		return Title;
	}
	public void setTitle(String title) {
		Title = title;
	}
	public int getIcon() {
		return Icon;
	}
	public void setIcon(int icon) {
		Icon = icon;
	}

	public String getAddInfo() {
		return AddInfo;
	}

	public void setAddInfo(String addInfo) {
		AddInfo = addInfo;
	}

	public boolean isRed() {
		return Red;
	}

	public void setRed(boolean red) {
		Red = red;
	}

}
