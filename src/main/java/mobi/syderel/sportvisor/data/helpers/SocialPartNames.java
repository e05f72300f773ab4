/*
 * Ten distinct lowercase string keys naming sections of the social area, such as news, messages
 * and exit, so each key picks out exactly one section.
 */
package mobi.syderel.sportvisor.data.helpers;

public class SocialPartNames {
	
	public final static String NEWS = "news";
	public final static String TRAINING = "training";
	public final static String MESSAGES = "messages";
	public final static String FRIENDS = "friends";
	public final static String GROUPS = "groups";
	public final static String RESULTS = "results";
	public final static String SEARCH = "search";
	public final static String INVITE = "invite";
	public final static String PROFILE = "profile";
	public final static String EXIT = "exit";

}
