/*
 * Holds one person's profile details and carries them across process boundaries as a Parcelable,
 * keyed for storage by uid through the PrimaryKey annotation. writeToParcel lays out every field
 * in a fixed sequence, writing the nested Profile and Feed inline through their own writeToParcel,
 * and the Parcel constructor reads that same sequence back, so the two must always change
 * together. Identity, as used by equals, hashCode and getIndicator, comes from the embedded
 * Profile's id rather than from uid. The extra Bundle inherited from Extra travels last in the
 * parcel.
 */
package com.htc.sphere.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Person extends Extra implements Parcelable, AttachableData
{
    /**
     * Reads fields in exactly the order writeToParcel writes them; a parcel carries no field
     * names, so one missing or reordered read shifts every later value, e.g. swapping the
     * phone_number and cell_number reads would silently exchange the two numbers.
     */
    public Person(Parcel in) {
        uid = in.readString();
        // The Profile is written inline rather than with writeParcelable, so it is rebuilt by
        // handing it this same parcel, which advances past its five strings before fullname is
        // read; the Feed below works the same way.
        user = new Profile(in);
        fullname = in.readString();
        birthday_year = in.readInt();
        birthday_month = in.readInt();
        birthday_day = in.readInt();
        phone_number = in.readString();
        cell_number = in.readString();
        location = in.readString();
        email_address = in.readString();
        largeBuddyIconUrl = in.readString();
        latestStatus = new Feed(in);
        lastProfileUpdateTime = in.readLong();
        about_me = in.readString();
        profile_blurb = in.readString();
        // createStringArray pairs with writeStringArray; a networks array written as null comes
        // back as null, not as the empty default.
        networks = in.createStringArray();
        relationship_status = in.readString();
        birthday = in.readString();
        current_location = in.readString();
        hometown_location = in.readString();
        movies = in.readString();
        music = in.readString();
        tv = in.readString();
        books = in.readString();
        religion = in.readString();
        political = in.readString();
        profile_url = in.readString();
        quotes = in.readString();
        interests = in.readString();
        activities = in.readString();
        profile_type = in.readString();
        // Read last to match writeToParcel, using this class's loader so Parcelable values stored
        // inside the bundle can be resolved.
        setExtra(in.readBundle(Person.class.getClassLoader()));
    }


    public static final String PERSON = "Person";

    /**
     * Lets Android rebuild a Person, or an array of them, from a parcel; Parcelable requires the
     * field to be named CREATOR.
     */
    public static final Creator<Person> CREATOR = new Creator<Person>() {
        @Override
        public Person createFromParcel(Parcel in) {
            return new Person(in);
        }

        @Override
        public Person[] newArray(int size) {
            return new Person[size];
        }
    };

    /**
     * uid is the storage key, while equality uses the Profile id; the String constructor makes
     * both the same, but setUid changes only uid.
     */
    @Entry.PrimaryKey
    public String uid;
    /**
     * Assigned only in the constructors and with no setter, which writeToParcel, equals, hashCode
     * and getIndicator all rely on.
     */
    private Profile user;
    public String fullname;
    /**
     * -1 marks a birthday part that was never set, and the parcel carries the -1 through
     * unchanged.
     */
    public int birthday_year = -1;
    public int birthday_month = -1;
    public int birthday_day = -1;
    public String phone_number;
    public String cell_number;
    public String location;
    public String email_address;
    public String largeBuddyIconUrl;
    /**
     * Starts as an empty Feed because writeToParcel calls into it; setting it to null makes
     * writeToParcel throw NullPointerException.
     */
    public Feed latestStatus = new Feed();
    public long lastProfileUpdateTime = 0;
    public String about_me;
    public String profile_blurb;
    /**
     * Empty rather than null by default, so readers can loop over it without a null check until
     * setNetworks replaces it.
     */
    public String[] networks = new String[0];
    public String relationship_status;
    public String birthday;
    public String current_location;
    public String hometown_location;
    public String movies;
    public String music;
    public String tv;
    public String books;
    public String religion;
    public String political;
    public String profile_url;
    public String quotes;
    public String interests;
    public String activities;
    public String profile_type;

    /**
     * Gives uid and the Profile the same pid, leaving every other field at its default.
     */
    public Person(String pid)
    {
        uid = pid;
        user = new Profile(uid);
    }

    public Profile getProfile(){
        return user;
    }
    /**
     * Returns 0 because nothing written here is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must mirror the Parcel constructor field for field; a new field has to be added to both at
     * the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        user.writeToParcel(dest, flags);
        dest.writeString(fullname);
        dest.writeInt(birthday_year);
        dest.writeInt(birthday_month);
        dest.writeInt(birthday_day);
        dest.writeString(phone_number);
        dest.writeString(cell_number);
        dest.writeString(location);
        dest.writeString(email_address);
        dest.writeString(largeBuddyIconUrl);
        latestStatus.writeToParcel(dest, flags);
        dest.writeLong(lastProfileUpdateTime);
        dest.writeString(about_me);
        dest.writeString(profile_blurb);
        dest.writeStringArray(networks);
        dest.writeString(relationship_status);
        dest.writeString(birthday);
        dest.writeString(current_location);
        dest.writeString(hometown_location);
        dest.writeString(movies);
        dest.writeString(music);
        dest.writeString(tv);
        dest.writeString(books);
        dest.writeString(religion);
        dest.writeString(political);
        dest.writeString(profile_url);
        dest.writeString(quotes);
        dest.writeString(interests);
        dest.writeString(activities);
        dest.writeString(profile_type);
        // Written after every fixed field so the constructor finds it last.
        dest.writeBundle(getExtra());
    }

    @Override
    public boolean equals(Object o) {
        if ( !(o instanceof Person) ) {
            return false;
        }

        // Only Person arguments reach this cast.
        Person p = (Person)o;
        // Throws NullPointerException if this profile id is null; hashCode uses the same id.
        return user.getProfileId().equals(p.getProfile().getProfileId());
    }

    @Override
    public int hashCode() {
        // A null profile id hashes to 0, so hashCode does not throw where equals would.
        String pid = user.getProfileId();
        return pid == null ? 0 : pid.hashCode();
    }

    /**
     * Returns the Profile id rather than uid, the same identity equals uses.
     */
    @Override
    public String getIndicator() {
        return user.getProfileId();
    }

    public String getUid(){
        return uid;
    }

    /**
     * Changes only the storage key; the Profile id, and with it equality and hashCode, stay as
     * they were.
     */
    public void setUid(String uid){
        this.uid = uid;
    }

    public String getFullname(){
        return fullname;
    }

    public void setFullname(String fullname){
        this.fullname = fullname;
    }

    public String getLocation(){
        return location;
    }

    public void setLocation(String location){
        this.location = location;
    }

    public String getLargeBuddyIconUrl(){
        return largeBuddyIconUrl;
    }

    public void setLargeBuddyIconUrl(String largeBuddyIconUrl){
        this.largeBuddyIconUrl = largeBuddyIconUrl;
    }

    public Feed getLatestStatus(){
        return latestStatus;
    }

    /**
     * Stores the reference as given; passing null breaks a later writeToParcel.
     */
    public void setLatestStatus(Feed latestStatus){
        this.latestStatus = latestStatus;
    }

    public long getLastProfileUpdateTime(){
        return lastProfileUpdateTime;
    }

    public void setLastProfileUpdateTime(long lastProfileUpdateTime){
        this.lastProfileUpdateTime = lastProfileUpdateTime;
    }

    public String getAboutMe(){
        return about_me;
    }

    public void setAboutMe(String aboutMe){
        this.about_me = aboutMe;
    }

    public String getProfileBlurb(){
        return profile_blurb;
    }

    public void setProfileBlurb(String profileBlurb){
        this.profile_blurb = profileBlurb;
    }

    public String[] getNetworks(){
        return networks;
    }

    public void setNetworks(String[] networks){
        this.networks = networks;
    }

    public String getRelationshipStatus(){
        return relationship_status;
    }

    public void setRelationshipStatus(String relationshipStatus){
        this.relationship_status = relationshipStatus;
    }

    public String getBirthday(){
        return birthday;
    }

    public void setBirthday(String birthday){
        this.birthday = birthday;
    }

    public String getCurrentLocation(){
        return current_location;
    }

    public void setCurrentLocation(String currentLocation){
        this.current_location = currentLocation;
    }

    public String getHometownLocation(){
        return hometown_location;
    }

    public void setHometownLocation(String hometownLocation){
        this.hometown_location = hometownLocation;
    }

    public String getMovies(){
        return movies;
    }

    public void setMovies(String movies){
        this.movies = movies;
    }

    public String getMusic(){
        return music;
    }

    public void setMusic(String music){
        this.music = music;
    }

    public String getTv(){
        return tv;
    }

    public void setTv(String tv){
        this.tv = tv;
    }

    public String getBooks(){
        return books;
    }

    public void setBooks(String books){
        this.books = books;
    }

    public String getReligion(){
        return religion;
    }

    public void setReligion(String religion){
        this.religion = religion;
    }

    public String getPolitical(){
        return political;
    }

    public void setPolitical(String political){
        this.political = political;
    }

    public String getProfileUrl(){
        return profile_url;
    }

    public void setProfileUrl(String profileUrl){
        this.profile_url = profileUrl;
    }

    public String getQuotes(){
        return quotes;
    }

    public void setQuotes(String quotes){
        this.quotes = quotes;
    }

    public String getInterests(){
        return interests;
    }

    public void setInterests(String interests){
        this.interests = interests;
    }

    public String getActivities(){
        return activities;
    }

    public void setActivities(String activities){
        this.activities = activities;
    }

    public String getProfileType(){
        return profile_type;
    }

    public void setProfileType(String profileType){
        this.profile_type = profileType;
    }

    public int getBirthdayYear(){
        return birthday_year;
    }

    /**
     * No range check; any int is accepted, including -1 for unknown.
     */
    public void setBirthdayYear(int birthdayYear){
        this.birthday_year = birthdayYear;
    }

    public int getBirthdayMonth(){
        return birthday_month;
    }

    public void setBirthdayMonth(int birthdayMonth){
        this.birthday_month = birthdayMonth;
    }

    public int getBirthdayDay(){
        return birthday_day;
    }

    public void setBirthdayDay(int birthdayDay){
        this.birthday_day = birthdayDay;
    }

    public String getPhoneNumber(){
        return phone_number;
    }

    public void setPhoneNumber(String phoneNumber){
        this.phone_number = phoneNumber;
    }

    public String getCellNumber(){
        return cell_number;
    }

    public void setCellNumber(String cellNumber){
        this.cell_number = cellNumber;
    }

    public String getEmailAddress(){
        return email_address;
    }

    public void setEmailAddress(String emailAddress){
        this.email_address = emailAddress;
    }

}
