/*
 * Recognises the built-in contact group names and limits how many members one special group may
 * receive.
 */
package com.htc.contacts.util;

public class GroupsUtils {


    public static final String DEFAULT_GROUP_COWORK = "Coworkers";
    public static final String DEFAULT_GROUP_FAVORITE = "Favorite_8656150684447252476_6727701920173350445";
    public static final String DEFAULT_GROUP_FAVORITE_CHECKNAME = "Favorite_8656150684447252476_6727701920173350445";
    public static final String DEFAULT_GROUP_FAMILY = "Family";
    public static final String DEFAULT_GROUP_IMPORTANCE = "VIP";
    public static final String DEFAULT_GROUP_IMPORTANCE_CHECKNAME = "VIP";
    public static final String DEFAULT_GROUP_FRIEND = "Friends";
    public static final String DEFAULT_GROUP_FREQUENT_CONTACT = "Frequent Contacts";
    
    /**
     * Returns true only when groupCheckName equals one of the default group constants exactly,
     * case included; a null name or any other name gives false.
     */
    public static final boolean isDefaultGroupName(String groupCheckName, int isDefaultGroup) {

        boolean ret = false;

        if (groupCheckName == null)
            ret = false;
        else if (DEFAULT_GROUP_FAVORITE_CHECKNAME.equals(groupCheckName))
            ret = true;
        else if (DEFAULT_GROUP_IMPORTANCE_CHECKNAME.equals(groupCheckName))
            ret = true;
        else if (DEFAULT_GROUP_FAMILY.equals(groupCheckName))
            ret = true;
        else if (DEFAULT_GROUP_FRIEND.equals(groupCheckName))
            ret = true;
        else if (DEFAULT_GROUP_COWORK.equals(groupCheckName))
            ret = true;
        else if (DEFAULT_GROUP_FREQUENT_CONTACT.equals(groupCheckName))
            ret = true;

        return ret;
    }

    /**
     * Returns false only when the ICE feature is on, groupname equals the ICE group name and the
     * group already holds 5 or more members. With 4 members it returns true and with 5 it returns
     * false; any other group is always allowed.
     */
    public static boolean isEnableAddMemeber(String groupname,int member_count){
    	return !(FeatureUtil.isSupportICEContacts() && Constants.AAB_ICE_GROUP_NAME
                    .equals(groupname) && member_count >= 5);
    	
    }
}
