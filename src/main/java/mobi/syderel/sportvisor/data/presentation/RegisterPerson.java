/*
 * Holds a registration form's fields and converts them to and from an Android Bundle, and into a
 * map of request parameters. The Bundle keys are the field names, so toBundle followed by
 * fromBundle restores all fourteen fields. toParams turns the numeric gender and role codes into
 * words and URL-encodes the email, names and password. The city and country names are kept in the
 * Bundle but are not sent.
 */
package mobi.syderel.sportvisor.data.presentation;

import android.net.Uri;
import android.os.Bundle;

import java.util.HashMap;

public class RegisterPerson {
    public RegisterPerson() {}

    /**
     * roleId is stored in mRole, and toParams turns its code into a role word.
     */
    public RegisterPerson(int cityId, int countryId, int genderId, int sporttypeId, String email, int day, int month,
                          int year, String sname, String name, String password, int roleId, String city_name,
                          String country_name) {
        mCityId = cityId;
        mCountryId = countryId;
        mGenderId = genderId;
        mSporttypeId = sporttypeId;
        mEmail = email;
        mDay = day;
        mMonth = month;
        mYear = year;
        mSname = sname;
        mName = name;
        mPassword = password;
        mRole = roleId;
        mCityName = city_name;
        mCountryName = country_name;
    }

    /**
     * -1 marks an id that has not been chosen yet; toParams sends it as "-1".
     */
    private int mCityId = -1;
    private int mCountryId = -1;
    private int mGenderId = -1;
    private int mSporttypeId = -1;
    private String mEmail = null;
    /**
     * 0 marks a date part that has not been set.
     */
    private int mDay = 0;
    private int mMonth = 0;
    private int mYear = 0;
    private String mSname = null;
    private String mName = null;
    private String mPassword = null;
    private String mCityName = null;
    private String mCountryName = null;
    /**
     * The default role code is 1, which toParams sends as "parent".
     */
    private int mRole = 1;

    public int getmCityId() {
        return mCityId;
    }

    public void setmCityId(int mCityId) {
        this.mCityId = mCityId;
    }

    public int getmCountryId() {
        return mCountryId;
    }

    public void setmCountryId(int mCountryId) {
        this.mCountryId = mCountryId;
    }

    public int getmGenderId() {
        return mGenderId;
    }

    public void setmGenderId(int mGenderId) {
        this.mGenderId = mGenderId;
    }

    public int getmSporttypeId() {
        return mSporttypeId;
    }

    public void setmSporttypeId(int mSporttypeId) {
        this.mSporttypeId = mSporttypeId;
    }

    public String getmEmail() {
        return mEmail;
    }

    public void setmEmail(String mEmail) {
        this.mEmail = mEmail;
    }

    public int getmDay() {
        return mDay;
    }

    public void setmDay(int mDay) {
        this.mDay = mDay;
    }

    public int getmMonth() {
        return mMonth;
    }

    public void setmMonth(int mMonth) {
        this.mMonth = mMonth;
    }

    public int getmYear() {
        return mYear;
    }

    public void setmYear(int mYear) {
        this.mYear = mYear;
    }

    public String getmSname() {
        return mSname;
    }

    public void setmSname(String mSname) {
        this.mSname = mSname;
    }

    public String getmName() {
        return mName;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    public String getmPassword() {
        return mPassword;
    }

    public void setmPassword(String mPassword) {
        this.mPassword = mPassword;
    }

    public int getmRole() {
        return mRole;
    }

    public void setmRole(int mRole) {
        this.mRole = mRole;
    }

    public String getmCityName() {
        return mCityName;
    }

    public void setmCityName(String mCityName) {
        this.mCityName = mCityName;
    }

    public String getmCountryName() {
        return mCountryName;
    }

    public void setmCountryName(String mCountryName) {
        this.mCountryName = mCountryName;
    }

    /**
     * Missing int keys read as 0, not the -1 or 1 field defaults. In toParams that turns a missing
     * mRole into "sportsman" and a missing mGenderId into "male".
     */
    public static RegisterPerson fromBundle(Bundle b) {
        return new RegisterPerson(
            b.getInt("mCityId"),
            b.getInt("mCountryId"),
            b.getInt("mGenderId"),
            b.getInt("mSporttypeId"),
            b.getString("mEmail"),
            b.getInt("mDay"),
            b.getInt("mMonth"),
            b.getInt("mYear"),
            b.getString("mSname"),
            b.getString("mName"),
            b.getString("mPassword"),
            b.getInt("mRole"),
            b.getString("mCityName"),
            b.getString("mCountryName")
        );
    }

    /**
     * Writes every field under its own name so fromBundle can read each one back.
     */
    public Bundle toBundle() {
        Bundle b = new Bundle();
        b.putInt("mRole", mRole);
        b.putInt("mGenderId", mGenderId);
        b.putInt("mCountryId", mCountryId);
        b.putInt("mCityId", mCityId);
        b.putInt("mSporttypeId", mSporttypeId);
        b.putString("mEmail", mEmail);
        b.putInt("mDay", mDay);
        b.putInt("mMonth", mMonth);
        b.putInt("mYear", mYear);
        b.putString("mSname", mSname);
        b.putString("mName", mName);
        b.putString("mPassword", mPassword);
        b.putString("mCityName", mCityName);
        b.putString("mCountryName", mCountryName);
        return b;
    }

    /**
     * Numbers are sent as decimal strings, and the email, names and password are passed through
     * Uri.encode, so "a b" becomes "a%20b".
     */
    public HashMap<String, String> toParams() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("city_id", "" + mCityId);
        map.put("country_id", "" + mCountryId);
        // Only code 0 maps to "male". Any other value, including the -1 default, sends "female".
        map.put("gender", mGenderId == 0 ? "male" : "female");
        map.put("sport_type_id", "" + mSporttypeId);
        map.put("email", Uri.encode(mEmail));
        map.put("day", "" + mDay);
        map.put("month", "" + mMonth);
        map.put("year", "" + mYear);
        map.put("firstname", Uri.encode(mName));
        map.put("lastname", Uri.encode(mSname));
        // Unlike EditPerson, the password key is always put here, with no check for null or empty.
        map.put("password", Uri.encode(mPassword));
        // Role code 0 gives "sportsman", 2 gives "coach", and every other code, such as 1 or -1,
        // keeps "parent".
        String roleName = "parent";
        if(mRole == 0)
            roleName = "sportsman";
        if(mRole == 2)
            roleName = "coach";
        map.put("user_type", roleName);
        return map;
    }
}
