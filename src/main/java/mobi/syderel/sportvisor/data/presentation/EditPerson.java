/*
 * Holds the fields of a profile edit form and converts them in two directions: to and from an
 * Android Bundle through toBundle and fromBundle, and into a string map of request parameters
 * through toParams. The Bundle keys match the field names, so toBundle followed by fromBundle
 * restores every field. toParams renames fields to the server's keys, URL-encodes some of them and
 * adds the login token read from DbLoginInfo. A login must therefore be stored before toParams is
 * called.
 */
package mobi.syderel.sportvisor.data.presentation;

import android.net.Uri;
import android.os.Bundle;

import java.util.HashMap;

import mobi.syderel.sportvisor.data.ormlite_mapping.DbLoginInfo;

public class EditPerson {
    /**
     * -1 marks a city or country that has not been chosen yet; toParams sends it as the string
     * "-1".
     */
    private int mCityId = -1;
    private int mCountryId = -1;
    private String mEmail = null;
    /**
     * The role travels through the Bundle, but toParams does not send it.
     */
    private String mRole = "";
    /**
     * 0 marks a date part that has not been set; toParams sends it as "0".
     */
    private int mDay = 0;
    private int mMonth = 0;
    private int mYear = 0;
    private String mSname = null;
    private String mName = null;
    private String mPassword = null;
    private String mSchool = null;
    private String mHobby = null;
    private String mFavSportsman = null;
    private String mFavSport = null;
    private String mFavFilm = null;

    public EditPerson() {}

    public EditPerson(int cityId, int countryId, String email, int day, int month, int year, String sname,
                      String name, String password, String school,
                      String hobby, String favSportsman, String favSport, String favFilm, String role) {
        mCityId = cityId;
        mCountryId = countryId;
        mEmail = email;
        mDay = day;
        mMonth = month;
        mYear = year;
        mSname = sname;
        mName = name;
        mPassword = password;
        mSchool = school;
        mHobby = hobby;
        mFavSportsman = favSportsman;
        mFavSport = favSport;
        mFavFilm = favFilm;
        mRole = role;
    }

    public String getmRole() {
        return mRole;
    }

    public void setmRole(String mRole) {
        this.mRole = mRole;
    }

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

    public String getmSchool() {
        return mSchool;
    }

    public void setmSchool(String mSchool) {
        this.mSchool = mSchool;
    }

    public String getmHobby() {
        return mHobby;
    }

    public void setmHobby(String mHobby) {
        this.mHobby = mHobby;
    }

    public String getmFavSportsman() {
        return mFavSportsman;
    }

    public void setmFavSportsman(String mFavSportsman) {
        this.mFavSportsman = mFavSportsman;
    }

    public String getmFavSport() {
        return mFavSport;
    }

    public void setmFavSport(String mFavSport) {
        this.mFavSport = mFavSport;
    }

    public String getmFavFilm() {
        return mFavFilm;
    }

    public void setmFavFilm(String mFavFilm) {
        this.mFavFilm = mFavFilm;
    }

    /**
     * Bundle.getInt returns 0 for a missing key, so a Bundle without mCityId gives 0, not the -1
     * default. Missing string keys give null.
     */
    public static EditPerson fromBundle(Bundle b) {
        return new EditPerson(
                b.getInt("mCityId"),
                b.getInt("mCountryId"),
                b.getString("mEmail"),
                b.getInt("mDay"),
                b.getInt("mMonth"),
                b.getInt("mYear"),
                b.getString("mSname"),
                b.getString("mName"),
                b.getString("mPassword"),
                b.getString("mSchool"),
                b.getString("mHobby"),
                b.getString("mFavSportsman"),
                b.getString("mFavSport"),
                b.getString("mFavFilm"),
                b.getString("mRole")
        );
    }

    /**
     * Writes all fifteen fields under their own names, so fromBundle finds every key. The order of
     * the puts does not matter.
     */
    public Bundle toBundle() {
        Bundle b = new Bundle();
        b.putInt("mCountryId", mCountryId);
        b.putInt("mCityId", mCityId);
        b.putString("mEmail", mEmail);
        b.putInt("mDay", mDay);
        b.putInt("mMonth", mMonth);
        b.putInt("mYear", mYear);
        b.putString("mSname", mSname);
        b.putString("mName", mName);
        b.putString("mPassword", mPassword);
        b.putString("mSchool", mSchool);
        b.putString("mHobby", mHobby);
        b.putString("mFavSportsman", mFavSportsman);
        b.putString("mFavSport", mFavSport);
        b.putString("mFavFilm", mFavFilm);
        b.putString("mRole", mRole);
        return b;
    }

    /**
     * Numeric fields become decimal strings by concatenation, for example mYear 1990 becomes
     * "1990" and an unset city becomes "-1".
     */
    public HashMap<String, String> toParams() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("city_id", "" + mCityId);
        map.put("country_id", "" + mCountryId);
        // Uri.encode percent-encodes spaces and reserved characters, so an email or a name such as
        // "a b" is sent as "a%20b".
        map.put("email", Uri.encode(mEmail));
        map.put("day", "" + mDay);
        map.put("month", "" + mMonth);
        map.put("year", "" + mYear);
        map.put("firstname", Uri.encode(mName));
        map.put("lastname", Uri.encode(mSname));
        // The password key is left out when the password is null or empty, so an edit that does
        // not change the password sends no password entry.
        if (mPassword != null && !mPassword.isEmpty())
            map.put("password", Uri.encode(mPassword));
        // These free-text fields are put as they are, without Uri.encode, and they may be null.
        map.put("school", mSchool);
        map.put("hobby", mHobby);
        map.put("favsportsman", mFavSportsman);
        map.put("favsport", mFavSport);
        map.put("favmovie", mFavFilm);
        // getInfo returns null when no login row exists, and in that case this line throws
        // NullPointerException.
        map.put("token", DbLoginInfo.getInfo().getToken());
        return map;
    }
}
