/*
 * A list of social search hits read from JSON, with two filters that split it by owner type into
 * users and groups. Each filter walks the list in order and copies the matching elements into a
 * new list, leaving this list unchanged.
 */
package mobi.syderel.sportvisor.data.json_mapping.social.search;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnore;

public class JsonSocialSearchResults extends ArrayList<JsonSocialSearchResult> {
    private static final long serialVersionUID = 4511255912820799139L;

    /**
     * Returns the elements whose owner type equals "user" ignoring case, so "User" and "USER" both
     * match, in their original order. Every element needs a non-null owner type, since
     * equalsIgnoreCase is called on it and a null would throw NullPointerException.
     */
    @JsonIgnore
    public ArrayList<JsonSocialSearchResult> searchUsers() {
        ArrayList<JsonSocialSearchResult> users = new ArrayList<JsonSocialSearchResult>();
        for(JsonSocialSearchResult elem : this) {
            if(elem.getOwner_type().equalsIgnoreCase("user"))
                users.add(elem);
        }

        return users;
    }

    /**
     * Same walk as searchUsers, keeping only elements whose owner type is "group" in any letter
     * case.
     */
    @JsonIgnore
    public ArrayList<JsonSocialSearchResult> searchGroups() {
        ArrayList<JsonSocialSearchResult> groups = new ArrayList<JsonSocialSearchResult>();
        for(JsonSocialSearchResult elem : this) {
            if(elem.getOwner_type().equalsIgnoreCase("group"))
                groups.add(elem);
        }

        return groups;
    }
}
